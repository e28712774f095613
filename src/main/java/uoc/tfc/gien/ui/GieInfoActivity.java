/*
 * Fills the GIE information screen from the GieInfo held in GlobalApplicationData, one text view
 * per field. When no GieInfo is set, nothing is filled and the views keep their layout contents.
 */
package uoc.tfc.gien.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.GieInfo;

public class GieInfoActivity extends Activity {
	
	private GlobalApplicationData globalData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gie_info);
		
		globalData = (GlobalApplicationData) getApplication();
		
		fillDataFields();
	}
	
	private void fillDataFields(){
		GieInfo info = globalData.getGieInfo();
		if (info != null){
			TextView textName = (TextView) findViewById(R.id.text_name);
			textName.setText(info.getName());
			
			TextView textDescription = (TextView) findViewById(R.id.text_description);
			textDescription.setText(info.getDescription());
			
			TextView textVersion = (TextView) findViewById(R.id.text_version);
			// Both version values go through String.valueOf, so setText receives text rather than
			// a number.
			textVersion.setText(String.valueOf(info.getVersion()));
			
			TextView textDate = (TextView) findViewById(R.id.text_date);
			textDate.setText(info.getDateStr());
			
			TextView textFileFormatVersion = (TextView) findViewById(R.id.text_file_format_version);
			textFileFormatVersion.setText(String.valueOf(info.getFileFormatVersion()));
			
			TextView textUrl = (TextView) findViewById(R.id.text_url);
			textUrl.setText(info.getUrl());
			
			TextView textAuthor = (TextView) findViewById(R.id.text_author);
			textAuthor.setText(info.getAuthor());
			
			TextView textUrlWeb = (TextView) findViewById(R.id.text_url_web);
			textUrlWeb.setText(info.getUrlWeb());
			
			TextView textEmail = (TextView) findViewById(R.id.text_email);
			textEmail.setText(info.getEmail());
		}
	}

}
