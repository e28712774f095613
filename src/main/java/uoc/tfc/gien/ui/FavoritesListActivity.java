/*
 * Shows saved favourites from the app's FavouritesSQLite and lets the user open, edit or delete
 * them. Tapping a row starts LoadOnlineGie with that favourite's URL and marks the session as
 * opened from favourites. A long press builds a context menu and stores the row in
 * selectedFavorite, which the edit and delete actions then read, so they act on the last
 * long-pressed row. onResume reloads the list from the database, so changes saved in
 * FavoriteActivity appear when the user comes back.
 */
package uoc.tfc.gien.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import uoc.tfc.gien.GienException;
import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.LoadOnlineGie;
import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.Favorite;
import uoc.tfc.gien.ui.listAdapters.FavouriteAdapter;

public class FavoritesListActivity extends ListActivity {
	
	private FavouriteAdapter adapter;
	private GlobalApplicationData app;
	private Favorite selectedFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		app = (GlobalApplicationData) getApplicationContext();
		setContentView(R.layout.activity_favourites_list);
		// This first load is replaced at once, since onResume also runs after onCreate and
		// refreshes the adapter.
		adapter = new FavouriteAdapter(this, app.getFavoritesDatabase().getListReg());
		setListAdapter(adapter);
		
		// Registering the ListView is what makes a long press call onCreateContextMenu with the
		// list as v.
		registerForContextMenu(getListView());
	}
	
	@Override
	protected void onListItemClick (ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		Object o = this.getListAdapter().getItem(position);

	    try {
	        LoadOnlineGie loader = new LoadOnlineGie(this);
			// The favourite's URL is rebuilt from its string form. URL errors and other failures
			// are ignored, so the tap then does nothing visible.
			loader.execute(new URL(((Favorite)o).getUrl().toString()));
			app.setFromFavorites(true);
	    } catch (MalformedURLException e) {}
	    catch (Exception e){}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        ListView listV = (ListView) v;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        
        selectedFavorite = (Favorite) (listV.getItemAtPosition(position));
        
        menu.setHeaderTitle(selectedFavorite.getName());
        // Item ids 0 and 1 are the cases matched in onContextItemSelected.
        menu.add(0, 0, 0, R.string.action_edit);
        menu.add(0, 1, 1, R.string.action_delete);
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        int menuItemIndex = item.getItemId();
        
        switch(menuItemIndex){
        	case	0:
        		openFavoriteActivity();
        	break;
        	
        	case	1:
        		showConfirmationDialog();
        	break;
        }

        // Reports every item as handled, including ids with no case.
        return true;
    }
	
	public void openFavoriteActivity (){
		Intent i = new Intent(this, FavoriteActivity.class);
		// These extra keys must match the ones FavoriteActivity reads. "edit" set to true makes it
		// update this id instead of adding a row.
		i.putExtra("id", selectedFavorite.getId());
		i.putExtra("name", selectedFavorite.getName());
		i.putExtra("url", selectedFavorite.getUrl().toString());
		i.putExtra("username", selectedFavorite.getUsername());
		i.putExtra("password", selectedFavorite.getPassword());
		i.putExtra("edit", true);
		
		startActivity(i);
	}
	
	public void openNewFavorite(View v){
		Intent intent = new Intent (this, FavoriteActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		updateListView();
	}
	
	public void updateListView(){
		adapter.refresh(app.getFavoritesDatabase().getListReg());
	}
	
	public void deleteFavorite(){
		try {
			// On GienException the list is not reloaded, and the message is shown as a centred
			// toast.
			app.getFavoritesDatabase().deleteReg(selectedFavorite.getId());
			updateListView();
		} catch (GienException e) {
			Toast t = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
		}
	}
	
	public void showConfirmationDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirmation_delete_favorite);

		builder.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
		           @Override
		           public void onClick(DialogInterface dialog, int id) {
		        	   deleteFavorite();
		           }
		       });
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	   // Cancel closes just the dialog; the list stays.
	        	   dialog.dismiss();
	           }
	       });

		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
