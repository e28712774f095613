/*
 * Shows a Message received as the serializable "message" intent extra, putting its title and text
 * into the layout's two text views.
 */
package uoc.tfc.gien.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import uoc.tfc.gien.R;
import uoc.tfc.gien.entities.interactive.Message;

public class TextMessageActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_message);
		
		Message m = (Message) getIntent().getSerializableExtra("message");
		TextView txtTitle = (TextView) this.findViewById(R.id.title);
		TextView txtText = (TextView) this.findViewById(R.id.text);
		// Lets long message text scroll inside its view.
		txtText.setMovementMethod(new ScrollingMovementMethod());
		
		txtTitle.setText(m.getTitle());
		txtText.setText(m.getText());
	}
}
