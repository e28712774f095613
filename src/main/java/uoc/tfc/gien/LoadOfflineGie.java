/*
 * Loads a GIE from a local folder on a background thread while a progress dialog that cannot be
 * cancelled is shown. doInBackground reads the info and experience JSON texts through Storage and
 * parses them. It hands their "info" and "experience" objects to the application's loadGieInfo and
 * loadGie, publishing progress in steps of 25. The folder is kept in a field so that onPostExecute
 * can store it in the application before starting the core service and the map. A negative status
 * shows an error dialog instead.
 */
package uoc.tfc.gien;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import uoc.tfc.gien.storage.Storage;

/**
 * Class to load a GIE from local storage, using an AsyncTask.
 *
 */
public class LoadOfflineGie extends AsyncTask<File, Integer, Integer> {

	private Context context;
	private Resources resources;
	private ProgressDialog pd;
	private File folder;

	// Allow access to application variables:
	final GlobalApplicationData app;

	public LoadOfflineGie(Context context) {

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
        pd.setMessage(resources.getString(R.string.reading_gie_msg));
        pd.setTitle(resources.getString(R.string.please_wait));
        pd.setMax(100);
        pd.setProgress(0);

        pd.setCancelable(false);
        pd.setIcon(R.drawable.ic_sd_storage_blue);
        pd.show();
    }

	/**
	 * Returns 0 on success. It returns -1 when JSON parsing fails or when either loader returns
	 * false, and -2 for any other exception, such as a failure reading the files. The online flag
	 * is set to false only on success.
	 */
	@Override
    protected Integer doInBackground(File... folder) {
		
		// Error codes: 0 - OK, -1 JSON error, -2 Reading experience files
		this.folder = folder[0];

		try {
			
			String infoJsonStr = Storage.getInfoJsonContent(folder[0]);
			// Progress marks are 25 after the info text, 50 after the experience text, 75 after
			// loading the info and 100 after loading the experience.
			publishProgress(25);
			
			String experienceJsonStr = Storage.getGieJsonContent(folder[0]);
			publishProgress(50);
			
			JSONObject infoJsonObj = new JSONObject(infoJsonStr);
	    	boolean isInfoLoaded = app.loadGieInfo(infoJsonObj.getJSONObject("info"));
	    	publishProgress(75);
	    	
	    	JSONObject gieJsonObj = new JSONObject(experienceJsonStr);
	    	boolean isLoaded = app.loadGie(gieJsonObj.getJSONObject("experience"), false, context);
			publishProgress(100);
			
			if (isInfoLoaded && isLoaded) {

				app.setOnlineGie(false);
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
        
        // At 50 both files have been read, so the message changes from reading to loading data.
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
        	// The folder is recorded in the application only after a successful load, and before
        	// startCore runs.
        	app.setGieFolder(folder);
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
	    	dbuilder.setMessage(R.string.error_reading_files);
	    	break;
	    }
	    
	    AlertDialog ad = dbuilder.create();
	    ad.show();
    }	
}
