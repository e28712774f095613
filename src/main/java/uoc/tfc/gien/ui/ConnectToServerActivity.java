/*
 * Form where the user types a server URL to open an online GIE. The connect button parses the text
 * with java.net.URL, starts a LoadOnlineGie task with it and marks the session as not opened from
 * favourites. The favourites button opens FavoritesListActivity.
 */
package uoc.tfc.gien.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.LoadOnlineGie;
import uoc.tfc.gien.R;

public class ConnectToServerActivity extends Activity {
	
	private Button btnConnect, btnFavourites;
	private EditText txtUrl, txtUsername, txtPassword;
	
	private GlobalApplicationData app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect_to_server);
		
		app = (GlobalApplicationData) getApplicationContext();
		
		txtUrl = (EditText) findViewById (R.id.urlExperience);
		txtUsername = (EditText) findViewById (R.id.usernameExperience);
		txtPassword = (EditText) findViewById (R.id.passwordExperience);
		btnConnect = (Button) findViewById (R.id.btnConnect);
		btnFavourites = (Button) findViewById (R.id.btnOpenFavourite);
		
		btnConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LoadOnlineGie loader = new LoadOnlineGie(ConnectToServerActivity.this);
					loader.execute(new URL(txtUrl.getText().toString()));
					// Reached only after execute was called, so a rejected URL leaves the flag
					// unchanged.
					app.setFromFavorites(false);
			    } catch (MalformedURLException e) {
			    	Toast.makeText(ConnectToServerActivity.this, R.string.url_error, Toast.LENGTH_SHORT).show();
			    } catch (Exception e){
			    	Toast.makeText(ConnectToServerActivity.this, R.string.url_error, Toast.LENGTH_SHORT).show();
			    }
			}
		});
		
		btnFavourites.setOnClickListener(new View.OnClickListener() {
			@Override
	    	public void onClick(View v) {
	    		Intent intent = new Intent(ConnectToServerActivity.this, FavoritesListActivity.class);
	    		startActivity(intent);
	    	}
	    });
		
	}
    
}
