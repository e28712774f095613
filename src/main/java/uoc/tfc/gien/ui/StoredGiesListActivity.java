/*
 * Lists the public gies found by Storage.getPublicGies through a GieAdapter, and when one is
 * tapped starts LoadOfflineGie with that item's directory. Errors while building the list or
 * starting the load are only logged, so the screen can show no entries without telling the user.
 */
package uoc.tfc.gien.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import uoc.tfc.gien.LoadOfflineGie;
import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.GieListItem;
import uoc.tfc.gien.storage.Storage;
import uoc.tfc.gien.ui.listAdapters.GieAdapter;

public class StoredGiesListActivity extends ListActivity {
    
    final String TAG = "StoredGiesListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stored_gies_list);
        try {
            setListAdapter(new GieAdapter(this, Storage.getPublicGies(getResources())));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Object o = this.getListAdapter().getItem(position);
        try {
            // The adapter's items are taken to be GieListItem; a failed cast is caught below and
            // logged like any other error.
            new LoadOfflineGie(this).execute(((GieListItem) o).getDirectory());
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

}
