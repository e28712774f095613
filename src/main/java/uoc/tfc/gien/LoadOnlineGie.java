/*
 * Downloads a GIE from a server URL on a background thread while a progress dialog that cannot be
 * cancelled is shown. doInBackground normalises the address and fetches the info and experience
 * texts through Communication. It parses them and passes the "info" and "experience" objects to
 * the application's loaders, publishing progress in steps of 25. The normalised URL and the online
 * flag are stored in the application only when both loads succeed. onPostExecute then starts the
 * core service and the map, or shows an error dialog for a negative status.
 */
package uoc.tfc.gien;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import uoc.tfc.gien.communication.Communication;

/**
 * Class to load a GIE from a server, using an AsyncTask.
 *
 */
public class LoadOnlineGie extends AsyncTask<URL, Integer, Integer> {

	private Context context;
	private Resources resources;
	private ProgressDialog pd;

	// Allow access to application variables:
	final GlobalApplicationData app;

	public LoadOnlineGie(Context context) {

		this.context = context;
		this.resources = context.getResources();

		// Allow access to application variables:
		app = (GlobalApplicationData) context.getApplicationContext();
	}


	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setIndeterminate(false);
		pd.setMessage(resources.getString(R.string.downloading_gie_msg));
		pd.setTitle(resources.getString(R.string.please_wait));
		pd.setMax(100);
		pd.setProgress(0);
        
		pd.setCancelable(false);
		pd.setIcon(R.drawable.ic_cloud_download);
        pd.show();
    }

	/**
	 * Returns 0 on success, -1 on a JSON error or when a loader returns false, and -2 on any other
	 * exception, such as a failed download. An empty address string throws at charAt(-1) and also
	 * ends as -2.
	 */
	@Override
	protected Integer doInBackground(URL... serverUrl) {

		// Error codes: 0 - OK, -1 JSON error, -2 Downloading data
		String[] data;
		String serverUrlStr = "";

		try {

			// Add the protocol part (necessary?):
			if (serverUrl[0].getProtocol() == null) {
				serverUrlStr = "http://" + serverUrl[0].toString();
			} else {
				serverUrlStr = serverUrl[0].toString();
			}

			// If missing, add final slash to the server address:
			if (serverUrlStr.charAt(serverUrlStr.length()-1)!='/') serverUrlStr += "/";

			// By this point the address ends with a slash. For example, a path ending "/gie"
			// becomes "/gie/", and that base is passed to both downloads.
			data = new String[2];
			data[0] = Communication.downloadGieInfo(serverUrlStr);
			publishProgress(25);

			data[1] = Communication.downloadExperience(serverUrlStr);
			publishProgress(50);

			JSONObject infoJsonObj = new JSONObject(data[0]);
			boolean isInfoLoaded = app.loadGieInfo(infoJsonObj.getJSONObject("info"));
			publishProgress(75);

			JSONObject gieJsonObj = new JSONObject(data[1]);
			// The experience is loaded with a null context, unlike the offline loader, which
			// passes its own context.
			boolean isExperienceLoaded = app.loadGie(gieJsonObj.getJSONObject("experience"), true, null);
			publishProgress(100);
			
			if (isInfoLoaded && isExperienceLoaded) {

				// The normalised URL with its trailing slash is what gets stored, so later server
				// calls use the same base as these downloads.
				app.setServerUrl(serverUrlStr);
				app.setOnlineGie(true);

				return 0;
			} else {
				return -1;
			}
			
		} catch (JSONException e) {
			return -1;
		} catch (Exception e) {
			return -2;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		
		super.onProgressUpdate(progress);
		pd.setProgress(progress[0]);

		// At 50 both texts have been downloaded, so the message changes from downloading to
		// loading data.
		if (progress[0] == 50) {
			pd.setMessage(resources.getString(R.string.loading_data_msg));        	
		}
	}

    @Override
    protected void onPostExecute(Integer status) {

        pd.dismiss();
        
        if (status<0) {
            // Something wrong, finish the session:
            alertError(status);
        } else {
        	app.startCore(this.context);

        }
    }
    
    public void alertError(int code) {
    	
	    AlertDialog.Builder dbuilder = new AlertDialog.Builder(context);
	    dbuilder.setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.error_capitals);

	    // Only -1 and -2 set a message; any other code gives a dialog with just the title.
	    switch(code) {
		    
		    case -1:
		    	// JSON exception:
		    	dbuilder.setMessage(R.string.error_loading);
		    	break;
		    case -2:
		    	// Something went wrong downloading data:
		    	dbuilder.setMessage(R.string.error_downloading);
		    	break;
	    }
	    
	    AlertDialog ad = dbuilder.create();
	    ad.show();
    }
}
