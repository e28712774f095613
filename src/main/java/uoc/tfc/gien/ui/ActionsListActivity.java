/*
 * Lists the current experience's actions, held in the app-wide GlobalApplicationData, and calls
 * use on an action when its row is tapped. On creation the adapter is bound to the list from
 * getActions. An UpdateTask then refreshes the actions from the server behind a spinner if the GIE
 * is online. On success only notifyDataSetChanged is called, so the adapter keeps that same list
 * object and shows whatever it holds by then.
 */
package uoc.tfc.gien.ui;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.R;
import uoc.tfc.gien.communication.Communication;
import uoc.tfc.gien.entities.interactive.Option;
import uoc.tfc.gien.ui.listAdapters.OptionAdapter;

public class ActionsListActivity extends ListActivity {
	
	private OptionAdapter adapter;
	private List<Option> list;
	private GlobalApplicationData globalData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actions_list);
		
		globalData = (GlobalApplicationData) getApplicationContext();
		list = globalData.getExperience().getActions();
		
		adapter = new OptionAdapter(this, list);
		setListAdapter(adapter);
		
		dataUpdate();
	}
	
	@Override
	protected void onListItemClick (ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		// position indexes the same list the adapter was given, so the tapped row and the used
		// action match.
		list.get(position).use(this);
	}
	
	private void dataUpdate(){
		new UpdateTask(this).execute();
	}
	
	private void updateList(){
		adapter.notifyDataSetChanged();
	}
	
	// Reloads the actions from the server when the GIE is online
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
            // The user cannot dismiss the spinner; only onPostExecute closes it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
            
            super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays true for an offline GIE, so the list is just redrawn from local data. Any
			// network or JSON error makes it false, and the list is left as it is.
			Boolean success = true;
			if (app.isOnlineGie()){
				try{
					String JsonString = Communication.getActions(app.getLocation(), app.getServerUrl());
					JSONObject jsonData = new JSONObject(JsonString);
					success = app.getExperience().loadJSONOptions(jsonData);
				}catch(Exception ex){
					success=false;
				}
			}
			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			pd.dismiss();
			
			if (success) updateList();
		}
	}

}
