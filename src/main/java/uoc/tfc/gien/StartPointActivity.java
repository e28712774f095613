package uoc.tfc.gien;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import uoc.tfc.gien.ui.MainActivity;
import uoc.tfc.gien.ui.MapActivity;

public class StartPointActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        	// Next Activity depends on whether the CoreService is alive:

        	Intent intent;
        	
        	// If the service is running, a session is already loaded, so the map opens directly
        	// instead of the main screen.
        	if (isMyServiceRunning(CoreService.class)) {
        		// Going to the `MapActivity`
        		intent = new Intent(this, MapActivity.class);
        		
        	} else {
        		// Going to the `MainActivity`
        		intent = new Intent().setClass(this, MainActivity.class);
        	}

        	// SINGLE_TOP reuses the target activity when it is already on top instead of creating
        	// a second copy.
        	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        	startActivity(intent);	
        	// This activity only routes to another screen, so it is finished to keep it off the
        	// back stack.
        	this.finish();
	}
	
	/**
	 * Check if the given service (the GIE Core Service) is running.
	 * @param serviceClass
	 * @return
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE puts no cap on how many running services are returned. The match
	    // compares fully qualified class names.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    
	    return false;
	}	
}
