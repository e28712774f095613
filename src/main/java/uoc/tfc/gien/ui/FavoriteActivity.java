/*
 * Form for adding or editing one favourite server entry. Intent extras prefill the fields, and the
 * "edit" extra chooses between updating row "id" and adding a new row in FavouritesSQLite. save
 * calls validateFields, which fills the name, url, username and password fields that the database
 * call then reads, and closes the screen once the data passes. discard closes it without saving.
 */
package uoc.tfc.gien.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URL;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.R;
import uoc.tfc.gien.database.FavouritesSQLite;

public class FavoriteActivity extends Activity {
	private EditText txtName, txtURL, txtUsername, txtPassword;
	
	private int id;
	private String name, username, password;
	private URL url;
	private boolean edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		
		Intent intent = getIntent();
		// Without this extra the form is in add mode, and the id read below is not used.
		edit = intent.getBooleanExtra("edit", false);

		txtName = (EditText) findViewById(R.id.editTextName);
		txtName.setText(intent.getStringExtra("name"));
		txtURL = (EditText) findViewById(R.id.editTextURL);
		txtURL.setText(intent.getStringExtra("url"));
		txtUsername = (EditText) findViewById(R.id.editTextUsername);
		txtUsername.setText(intent.getStringExtra("username"));
		txtPassword = (EditText) findViewById(R.id.editTextPassword);
		txtPassword.setText(intent.getStringExtra("password"));
		
		id = intent.getIntExtra("id", 0);
	}
	

	public void save(View v){
		try{
			GlobalApplicationData globalData = (GlobalApplicationData) getApplicationContext();
			FavouritesSQLite db = globalData.getFavoritesDatabase();
			if (validateFields()){
				if (edit){
					// An update shows no toast; only a newly added favourite gets the saved
					// message.
					db.updateReg(id, url.toString(), username, password, name);
				}
				else{
					db.addReg(url.toString(), username, password, name);
					inform(R.string.favorite_saved_successfully);
				}
				finish();
			}else inform(R.string.invalid_fields);
		}
		catch(Exception e){
			// A database error shows its message and keeps the form open, so the user can try
			// again.
			inform(e.getMessage());
		}
	}
	
	public void discard(View v){
		finish();
	}
	
	
	/**
	 * Also sets name, url, username and password, which save reads, so it must run before them.
	 * Returns false when the URL cannot be parsed or the trimmed name is empty.
	 */
	public boolean validateFields(){
		boolean valid = false;
		String strurl;
		
		name = txtName.getText().toString().trim();
		strurl = txtURL.getText().toString().trim();
		username = txtUsername.getText().toString().trim();
		// The password is not trimmed, so surrounding spaces are kept.
		password = txtPassword.getText().toString();
		
		if (!strurl.startsWith("http://") && !strurl.startsWith("https://")) strurl = "http://" + strurl;
		
		try{
			url = new URL(strurl);
		}
		catch(Exception ex){ return valid; }
		
		// Only the name is required; username and password may be empty.
		if (name.compareTo("")!=0) valid = true;
		
		return valid;
	}
	
	public void inform (String msg){
		 Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		 t.setGravity(Gravity.CENTER, 0, 0);
		 t.show();
	 }
	
	/**
	 * Same centred long toast as above, but takes a string resource id instead of text.
	 */
	public void inform (int text){
		 Toast t = Toast.makeText(this, text, Toast.LENGTH_LONG);
		 t.setGravity(Gravity.CENTER, 0, 0);
		 t.show();
	 }

}
