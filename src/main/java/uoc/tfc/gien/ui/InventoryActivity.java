/*
 * Shows the current experience's score table above a list of inventory objects, and calls use on
 * an object when its row is tapped. The score map and the inventory list are taken from
 * GlobalApplicationData once, in onCreate. reloadScoreTable rebuilds the table rows from that map,
 * and the adapter is bound to that list. An UpdateTask then fetches inventory and score from the
 * server when the GIE is online. On success updateUI rebuilds the table and notifies the adapter
 * without passing in new objects.
 */
package uoc.tfc.gien.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.R;
import uoc.tfc.gien.communication.Communication;
import uoc.tfc.gien.entities.interactive.InventoryObject;
import uoc.tfc.gien.ui.listAdapters.InventoryObjectAdapter;

public class InventoryActivity extends ListActivity {
	
	private InventoryObjectAdapter adapter;
	private TreeMap<String, String> score;
	private List<InventoryObject> inventory;
	
	private GlobalApplicationData globalData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory);
		
		globalData = (GlobalApplicationData) getApplicationContext();
		score = globalData.getExperience().getScoreTable();
		inventory = globalData.getExperience().getInventory();
		
		reloadScoreTable();
		
		adapter = new InventoryObjectAdapter(this, inventory);
		setListAdapter(adapter);
		
		dataUpdate();
	}
	
	private void reloadScoreTable(){
		
		TableLayout scoreTable = (TableLayout) findViewById (R.id.table_score);
		
		// Clearing first keeps a second reload from appending duplicate rows.
		scoreTable.removeAllViews();
		
		// A TreeMap iterates its keys in sorted order, so the rows appear in alphabetical order by
		// key.
		Iterator<String> it = score.keySet().iterator();
		String key;
		while(it.hasNext()){
			key = it.next();
			TextView text = new TextView(this);
			// For key "Gold" with value "10" the row shows a bold "Gold" followed by ": 10".
			text.setText(Html.fromHtml("<b>" + key + "</b>: " + score.get(key)));
			TableRow row = new TableRow(this);
			row.addView(text);
			scoreTable.addView(row);
		}
		
	}
	
	private void dataUpdate(){
		new UpdateTask(this).execute();
	}
	
	private void updateUI(){
		reloadScoreTable();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onListItemClick (ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		
		// position indexes the same list the adapter shows, so the tapped row matches the object
		// used.
		InventoryObject obj = inventory.get(position);
		
		obj.use(this);
	}
	
	// Reloads inventory and score table from the server when the GIE is online
	private class UpdateTask extends AsyncTask<Void,Void,Boolean>{
		private ProgressDialog pd;
		private Context context;
		private Resources resources;
		final GlobalApplicationData app;
		
		public UpdateTask(Context context) {
			super();
			this.context = context;
			resources = context.getResources();
			app = (GlobalApplicationData) context.getApplicationContext();
		}
		
		@Override
		protected void onPreExecute(){
			pd = new ProgressDialog(context);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
            
            super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = true;
			// An offline GIE keeps result true, so the screen is redrawn from local data.
			if (app.isOnlineGie()){
				try{
					boolean updated, scoreUpdated;
					String JsonString = Communication.getInvAndScore(app.getLocation(), app.getServerUrl());
					JSONObject jsonData = new JSONObject(JsonString);
					updated = app.getExperience().loadJSONInventory(jsonData);
					scoreUpdated = app.getExperience().loadJSONScoretable(jsonData);
					// Fails only when neither part loaded. For example, if the inventory updated
					// but the score did not, the task still succeeds and both are redrawn.
					if (!updated && !scoreUpdated) result = false;
				}catch(Exception ex){
					result=false;
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			pd.dismiss();
			
			if (success) updateUI();
		}
	}

}
