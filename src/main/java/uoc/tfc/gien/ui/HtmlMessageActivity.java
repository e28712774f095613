/*
 * Shows the text of a Message as HTML in a WebView; the caller must put a Message under the
 * "message" extra.
 */
package uoc.tfc.gien.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.interactive.Message;

public class HtmlMessageActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_html_message);
		
		Message m = (Message) getIntent().getSerializableExtra("message");
		WebView htmlText = (WebView) findViewById(R.id.text);
		htmlText.loadData(m.getText(), "text/html", null);
	}
}
