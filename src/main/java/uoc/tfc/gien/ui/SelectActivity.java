package uoc.tfc.gien.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.interactive.Select;
import uoc.tfc.gien.ui.listAdapters.SelectAdapter;

public class SelectActivity extends ListActivity {	
	private GlobalApplicationData app;
	private Select select;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Get the app instance
		app = ((GlobalApplicationData) getApplicationContext());
		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_select);
						
		//Get the parameters sent from the map activity when onMarkerClick()
		Intent intent = getIntent();
		// A missing extra yields 0.
		int id = intent.getIntExtra("id", 0);
		// Get the selected select from the queued selects in global app data
		select = app.getQueuedSelects().get(id);
		
		// If something's gone wrong
		if (select == null) {
			// Nothing is queued under that id, so the activity closes at once and shows an error.
			finish();
			Toast.makeText(this, R.string.error_retrieving_information, Toast.LENGTH_SHORT).show();
		} else {			
			// Create title and text of the select
			TextView txtTitle = (TextView) findViewById(R.id.select_title);
			TextView txtText = (TextView) findViewById(R.id.select_text);
			txtTitle.setText(select.getTitle());
			txtText.setText(select.getText());
			
			// Create the options list adapter
			setListAdapter(new SelectAdapter(this, select.getItems()));			
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// Finishing afterwards leads to onDestroy, which drops the select from the queue.
		super.onListItemClick(listView, view, position, id);
		select.getItems().get(position).use(this);
		finish();
	}	
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
		// Only on a real finish. A recreation, such as a rotation, keeps the select queued so the
		// new instance can find it again.
		if (isFinishing()) {			
			// Remove the select from the queued selects
			if (select != null) {
				app.getQueuedSelects().remove(select.getId());
			}			
		}
	}
}
