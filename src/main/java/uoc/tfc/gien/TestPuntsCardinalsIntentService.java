/*
 * Moves the single-point objects with ids 1 to 4 in every map layer to fixed offsets north, south,
 * east and west of the last stored user position. The edits are wrapped between a start and an end
 * map-changing broadcast. CoreService reacts to these by removing geofences first and rebuilding
 * them from the edited map afterwards. Objects with other ids, or of other types, are left
 * unchanged.
 */
package uoc.tfc.gien;

import android.app.IntentService;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import uoc.tfc.gien.entities.geo.GPSPosition;
import uoc.tfc.gien.entities.geo.GeoObject;
import uoc.tfc.gien.entities.geo.Layer;
import uoc.tfc.gien.entities.geo.SinglePointObject;

public class TestPuntsCardinalsIntentService extends IntentService {

	final String TAG = "RefreshGeofencesIntentService";
	private GlobalApplicationData app;
	
	/**
	 * Sets an identifier for this class' background thread
	 */
	public TestPuntsCardinalsIntentService() {
		super("GeofenceTransitionsIntentService");
	}	

	@Override
	public void onCreate() {
		super.onCreate();		
		
		app = (GlobalApplicationData) this.getApplicationContext();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The start broadcast is sent before any centre changes, so the old geofences are removed
		// while the points move.
		app.broadcastMapChanging(this.getBaseContext(), true);

		ArrayList<Layer> layers = app.getExperience().getMap().getLayers();

		// Obtain current user location:
		GPSPosition userLocation = app.getLocation();
		// The position is read once, so all four points are placed relative to the same
		// coordinates even if the stored location updates during the loop.
		double userLatitude = userLocation.getLatitude();
		double userLongitude = userLocation.getLongitude();

		// Place the points with IDs 1-4 around the user, at the four cardinal directions:
		Iterator<Layer> it = layers.iterator();
		while(it.hasNext()) {
			
			Layer l = it.next();
			Iterator<GeoObject> it2 = l.getObjects().iterator();
			
			while(it2.hasNext()) {
				
				GeoObject gObj = it2.next();
				
				if (gObj.getType()==GeoObject.Type.SINGLE_POINT) {
					SinglePointObject spo = (SinglePointObject) gObj;
					
					// Offsets are in degrees: 0.00023 of latitude for north and south, and 0.00031
					// of longitude for east and west. Ids outside 1 to 4 match no case and are
					// skipped.
					switch(spo.getId()) {
					
					case 1: // North
						(spo.getCenter()).setLatitude(userLatitude + 0.00023);
						(spo.getCenter()).setLongitude(userLongitude);
						break;
						
					case 2: // South
						(spo.getCenter()).setLatitude(userLatitude - 0.00023);
						(spo.getCenter()).setLongitude(userLongitude);
						break;

					case 3: // East
						(spo.getCenter()).setLatitude(userLatitude);
						(spo.getCenter()).setLongitude(userLongitude + 0.00031);
						break;
						
					case 4: // West
						(spo.getCenter()).setLatitude(userLatitude);
						(spo.getCenter()).setLongitude(userLongitude - 0.00031);
						break;						
					}
				}
			}
		}
		
		// The end broadcast tells CoreService to rebuild the geofences from the moved centres.
		app.broadcastMapChanging(this.getBaseContext(), false);
	}
}
