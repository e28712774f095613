/*
 * Start screen whose handlers open the server connection form, the favourites list, the stored
 * GIEs list or the preferences. They can also show an about dialog built from activity_about, or
 * finish this activity. A failed startActivity is reported through showDialog.
 */
package uoc.tfc.gien.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import uoc.tfc.gien.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				// The settings menu item is consumed without doing anything.
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	public void openConnectionDetails(View v){
		Intent intent = new Intent (this, ConnectToServerActivity.class);
		try{
			startActivity(intent);
		}
		catch(Exception e){
			showDialog(e.getMessage());
	    }
	}
	
	public void openFavoritesList(View v){
		Intent intent = new Intent (this, FavoritesListActivity.class);
		try{
			startActivity(intent);
		}
		catch(Exception e){
			showDialog(e.getMessage());
	    }
	}
	
	public void openOfflineList(View v){
		Intent intent = new Intent (this, StoredGiesListActivity.class);
		try{
			startActivity(intent);
		}
		catch(Exception e){
			showDialog(e.getMessage());
	    }
	}
	
	public void openAbout (View v){
		View view = getLayoutInflater().inflate(R.layout.activity_about, null, false);
		AlertDialog.Builder  builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher)
        	   .setTitle(R.string.app_name)
        	   .setView(view);
		
		builder.create().show();
	}
	
	public void openSettings(View v){
		Intent intent = new Intent (this, PreferencesActivity.class);
		try{
			startActivity(intent);
		}
		catch(Exception e){
			showDialog(e.getMessage());
	    }
	}
	
	public void exit(View v){
		finish();
	}
	
	public void showDialog(String text){
		// Despite its name this shows a short toast; this String overload is separate from
		// Activity's showDialog(int).
		Toast.makeText(this, text , Toast.LENGTH_SHORT).show();
	}
}
