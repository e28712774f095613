package uoc.tfc.gien;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import uoc.tfc.gien.communication.Communication;

/**
 * Tells the server which map object the user has touched, and shows its answer. Executed with
 * the object id.
 */
public class TouchedLocationAsyncTask extends AsyncTask<Integer, Void, String> {

	final String TAG = "TouchedLocationAsyncTask";
	private Context context;

	// Allow access to application variables:
	final GlobalApplicationData app;

	public TouchedLocationAsyncTask(Context context) {

		this.context = context;

		// Allow access to application variables:
		app = (GlobalApplicationData) context.getApplicationContext();
	}

	/**
	 * Returns the server's answer, or null when the request failed.
	 */
	@Override
	protected String doInBackground(Integer... objectId) {

		try {
			return Communication.sendTouched(objectId[0], app.getLocation(), app.getServerUrl());
		} catch (IOException e) {
			Log.e(TAG, "Sending the touched object failed", e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String answer) {

		// Nothing is shown when the server can't be reached.
		if (answer != null) {
			Communication.showAnswer(context, answer);
		}
	}
}
