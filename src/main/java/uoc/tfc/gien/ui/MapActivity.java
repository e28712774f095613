package uoc.tfc.gien.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import uoc.tfc.gien.Constants;
import uoc.tfc.gien.CoreService;
import uoc.tfc.gien.GienException;
import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.R;
import uoc.tfc.gien.TouchedLocationAsyncTask;
import uoc.tfc.gien.database.GieSQLite;
import uoc.tfc.gien.entities.Experience;
import uoc.tfc.gien.entities.geo.GPSPosition;
import uoc.tfc.gien.entities.geo.GeoObject;
import uoc.tfc.gien.entities.geo.Layer;
import uoc.tfc.gien.entities.geo.Map;
import uoc.tfc.gien.entities.geo.MultiPointObject;
import uoc.tfc.gien.entities.geo.Polygon;
import uoc.tfc.gien.entities.geo.Route;
import uoc.tfc.gien.entities.geo.SinglePointObject;
import uoc.tfc.gien.entities.interactive.Select;

/**
 * Activity that contains the map. First of all it inits the following elements:
 * 
 *  - MarkerClick listener
 *  - Sensor manager
 *  - Location and map change receivers <br />
 *  
 *  Finally calls the drawLayers() method in order to render the map on the screen for the first time.
 *  If any change is made on the map once it has been drawn (location change, layer changes, element changes, ...) so,
 *  repainting the map is needed.
 *  
 */
public class MapActivity extends FragmentActivity implements GoogleMap.OnMapLoadedCallback, GoogleMap.OnMarkerClickListener, SensorEventListener {
	
	private GoogleMap gMap;
	private GlobalApplicationData app;
	private CameraUpdate cameraUpdate;
	/**
	 * Keyed by the map's marker id, so onMarkerClick can find the object behind a tapped marker.
	 */
	private TreeMap<String, SinglePointObject> markers;
	private BroadcastReceiver receiver;
	private BroadcastReceiver receiverMapChanging;
	
	private SensorManager sensorManager; // manager to get access to the Sensors
	/**
	 * Latest accelerometer and magnetometer readings. A bearing is only computed once both have
	 * arrived.
	 */
	private float[] gravity;
	private float[] geomagnetic;
	/**
	 * Last azimuth, in degrees, that the camera was turned to. New readings are compared against
	 * it to ignore small turns.
	 */
	private float azimuth; 
	/**
	 * Seeds azimuth from the first valid reading, so the first comparison is against a real
	 * heading rather than 0.
	 */
	private boolean firstTimeCalculatingBearing = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_map);
		
		app = ((GlobalApplicationData) getApplication());
		markers = new TreeMap<String, SinglePointObject>();
		Experience exp = app.getExperience();
		
		// Getting reference to the MapFragment of the layout
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);

        // Getting GoogleMap object from the fragment
        gMap = mapFragment.getMap();
        // To set up user location (blue dot)
        gMap.setMyLocationEnabled(true);
        
        // To alter map UI
        UiSettings uiSettings = gMap.getUiSettings();
        uiSettings.setCompassEnabled(exp.isCompassEnabled());
        uiSettings.setMapToolbarEnabled(exp.isMapToolbarEnabled());
        
        // The user takes no action over the map
        uiSettings.setAllGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        
        // Set the initial zoom level.
        cameraUpdate = CameraUpdateFactory.zoomTo(getValidZoomLevel(exp.getZoomLevel()));
        // Only the zoom is set here. With gestures off, the camera target comes from location
        // broadcasts and the bearing from the sensors.
        gMap.moveCamera(cameraUpdate);
        
        //########### SENSOR MANAGER ##############
        sensorManager=(SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        
        //########### Register for receiving location changes ##############
		IntentFilter intentFilter = new IntentFilter();
		// These broadcasts carry a "location" double array ordered latitude, longitude.
		intentFilter.addAction("uoc.tfc.gien.LOCATION_CHANGE");

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Got a new location.
				double[] location = intent.getDoubleArrayExtra("location");
				// Only the target moves; the current zoom and bearing are kept.
				cameraUpdate = CameraUpdateFactory.newLatLng(new LatLng(location[0], location[1]));
				gMap.moveCamera(cameraUpdate);
			}			
		};
		this.registerReceiver(receiver, intentFilter);
		
		//########### Register for receiving map changes ##############
		intentFilter = new IntentFilter();
		// The "status" extra is "start" while the map is being changed and "end" when it is done.
		// Other values are ignored.
		intentFilter.addAction("uoc.tfc.gien.MAP_CHANGING");

		receiverMapChanging = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Got a map status change
				if (intent.getStringExtra("status").compareTo("start") == 0) {
					// deactivate click listener on markers
					deactivateMarkerClick();
					
				} else if (intent.getStringExtra("status").compareTo("end") == 0) {
					// clear map and redraw layers
					gMap.clear();
					// Clearing removes every marker, polygon, route and circle, so all visible
					// layers must be drawn again.
					drawLayers();

					// activate click listener on markers				
					activateMarkerClick();
				}
			}			
		};
		this.registerReceiver(receiverMapChanging, intentFilter);		
		
        // The listener is set before the first draw, so markers are clickable as soon as they
        // appear.
        activateMarkerClick();
        
    	drawLayers();
	}
	
	public void activateMarkerClick() {
		gMap.setOnMarkerClickListener(this);
	}
	
	public void deactivateMarkerClick() {
        gMap.setOnMarkerClickListener(null);
	}
	
	/**
	 * Clamps to 2..21. For example, 0 becomes 2, 25 becomes 21, and 15.5 is kept.
	 */
	public float getValidZoomLevel(float zoom) {
		if (zoom < 2) {
			zoom = 2;
		} else if (zoom > 21) {
			zoom = 21;
		}
		return zoom;
	}
	
	/**
	 * Loops over the layers and draws the visible ones.
	 */
	public void drawLayers() {
		Map map;
		// With no map, nothing is drawn.
		if ((map = app.getExperience().getMap()) != null) {
			ArrayList<Layer> layers = map.getLayers();
			for (Layer layer : layers) {
				if (layer.isVisible()) {
					drawLayer(layer);
				}
			}
		}
	}
	
	/**
	 * Draw the matching geo objects into the layer.
	 * 
	 * @param layer, has to be inside a map
	 */
	public void drawLayer(Layer layer) {
		if (layer != null) {
			ArrayList<GeoObject> objects = layer.getObjects();
			for (GeoObject go : objects) {
				// Polygon and Route are checked before MultiPointObject. Any object matching both
				// would otherwise be drawn as separate markers.
				if (go instanceof SinglePointObject) {
					drawSPObject((SinglePointObject) go);
				} else if (go instanceof Polygon) {
					// The polygon's vertices are not drawn
					drawPolygon((Polygon) go, layer.getZindex(), false);
				} else if (go instanceof Route) {
					// Route vertices are drawn as dots on top of the line.
					drawRoute((Route)go, layer.getZindex(), true);
				} else if (go instanceof MultiPointObject) {
					drawMPObject((MultiPointObject) go);
				}
			}
		}
	}
	
	/**
	 * Draws a single point object as a marker.
	 * 
	 * @param obj
	 */
	public void drawSPObject(SinglePointObject obj) {
		if (obj.isVisible()) {
			MarkerOptions mo = new MarkerOptions()
				.alpha(1)
				.icon(BitmapDescriptorFactory.defaultMarker(obj.getColor()))
				.position(new LatLng(obj.getCenter().getLatitude(), obj.getCenter().getLongitude()));
		
			// Storing the Id of the marker in the map in order to capture it later
			markers.put(gMap.addMarker(mo).getId(), obj);
		}
	}
	
	/**
	 * Draws an object with N number of points rather than one single point
	 * @param obj
	 */
	public void drawMPObject(MultiPointObject obj){
		if (obj.isVisible()){
			ArrayList<SinglePointObject> points = obj.getPoints();			
			if (!points.isEmpty()){
				for (SinglePointObject spo : points){
					drawSPObject(spo);					
				}
			}
		}
	}
	
	public void drawRoute(Route r, int zindex, boolean drawPoints) {
		if (r.isVisible()) {
			ArrayList<SinglePointObject> points = r.getPoints();			
			if (!points.isEmpty()) {
				LatLng coord;
				CircleOptions circleOptions;				
				ArrayList<LatLng> gPoints = new ArrayList<LatLng>();
				for (SinglePointObject spo : points) {
					GPSPosition center = spo.getCenter();
					coord = new LatLng(center.getLatitude(), center.getLongitude());
					gPoints.add(coord);
					if (drawPoints) {
				        // Instantiates a new CircleOptions object +  center/radius
				        circleOptions = new CircleOptions();
				        // Vertex dot with a 2 m radius, no outline, and the layer's z-index, so it
				        // stacks with its own layer.
				        circleOptions.center(coord).fillColor(r.getColor()).radius(2).strokeWidth(0).zIndex(zindex);
				        
				        gMap.addCircle(circleOptions);
					}
				}
				PolylineOptions polyOptions = new PolylineOptions();
				polyOptions.addAll(gPoints).color(r.getColor()).visible(true).zIndex(zindex).width(r.getWidth());

				gMap.addPolyline(polyOptions);
			}
		}		
	}
	
	public void drawPolygon(Polygon p, int zindex, boolean drawPoints) {
		if (p.isVisible()) {
			ArrayList<SinglePointObject> points = p.getPoints();
			if (!points.isEmpty()) {
				LatLng coord;
				CircleOptions circleOptions;
				ArrayList<LatLng> gPoints = new ArrayList<LatLng>();
				for (SinglePointObject spo : points) {
					GPSPosition center = spo.getCenter();
					coord = new LatLng(center.getLatitude(), center.getLongitude());
					gPoints.add(coord);
					if (drawPoints) {
						// Instantiates a new CircleOptions object +  center/radius
				        circleOptions = new CircleOptions();
				        circleOptions.center(coord).fillColor(p.getColor()).radius(2).zIndex(zindex).strokeWidth(0);

				        gMap.addCircle(circleOptions);
					}
				}
				PolygonOptions polygonOptions = new PolygonOptions();
				// With zero stroke, the polygon shows only as its fill color.
				polygonOptions.addAll(gPoints).fillColor(p.getColor()).visible(true).zIndex(zindex).strokeWidth(0);
				gMap.addPolygon(polygonOptions);
			}
		}		
	}
	
	@Override
	public void onDestroy(){
		// These undo the registrations from onCreate and onResume. Unregistering a receiver that
		// was never registered throws, so they must stay paired.
		unregisterReceiver(receiver);
		unregisterReceiver(receiverMapChanging);
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem;
		
		menuItem = menu.findItem(R.id.action_actions);
		menuItem.setVisible(app.getExperience().getActionsVisible());

		menuItem = menu.findItem(R.id.action_inventory);
		// Inventory is only offered for online gies.
		if (app.isOnlineGie()) {
			menuItem.setVisible(app.getExperience().getInventoryVisible());
		}else{
			menuItem.setVisible(false);
		}

		menuItem = menu.findItem(R.id.action_add_to_favorites);
		// Disable add to favorites option if in favorites mode or offline gie
		if (!app.isOnlineGie() || app.isFromFavorites()) {
			// This item is never re-enabled here, so once disabled it stays disabled.
			menuItem.setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ok = true;
	    switch (item.getItemId()) {
	        case R.id.action_settings:
	            openSettings();
	            break;
	            
	        case R.id.action_inventory:
	            openInventory();
	            break;

	        case R.id.action_actions:
	            openActions();
	            break;
	        case R.id.action_gie_details:
	            openGieInfo();
	            break;
	        case R.id.action_add_to_favorites:
	            try {
	            	app.getFavoritesDatabase().addReg(app.getServerUrl(), null, null, app.getGieInfo().getName());
	            	inform(getString(R.string.favorite_saved_successfully));
	            	} catch (GienException e) {
	            		inform(e.getMessage());
	            	} finally{
	            			// Disabled after either outcome, so the same gie is not saved twice
	            			// from this screen.
	            			item.setEnabled(false);            		
	            	}
	            break;
	        case R.id.action_stop_gie:
	        	openStopDialog();
	            break;
	        case R.id.action_about:
	            openAboutDialog();
	            break;
	        default:
	            ok = super.onOptionsItemSelected(item);
	            break;
	    }
	    return ok;
	}
	
	public void openInventory() {		
 		Intent intent = new Intent(this, InventoryActivity.class);
		startActivity(intent);
	}
	
	public void openActions() {		
 		Intent intent = new Intent(this, ActionsListActivity.class);
		startActivity(intent);
	}
	
	public void openGieInfo() {		
 		Intent intent = new Intent(this, GieInfoActivity.class);
		startActivity(intent);
	}
	
	public void openAboutDialog() {
		View view = getLayoutInflater().inflate(R.layout.activity_about, null, false);

		AlertDialog myDialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.app_name)
			.setView(view)
			.create();
		myDialog.show();
	}

    public void openSettings() {
        Intent intent = new Intent(this, PreferencesActivity.class);
        try {
        	startActivity(intent);
        } catch (Exception e) {
     	   showDialog(e.getMessage());
        }
    }
	
	/**
	 * Stops the background service, wipes the local database, closes the map and goes back to
	 * MainActivity.
	 */
	public void stopGie() {
		Intent serviceIntent = new Intent(this, CoreService.class);
		this.stopService(serviceIntent);
		
		GieSQLite db = ((GlobalApplicationData) getApplication()).getDatabase();
		db.clean();
		this.finish();
		
		// Start a new activity
        Intent i = new Intent(getApplicationContext(), MainActivity.class);   
        startActivity(i);
	}
	
	public void openStopDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIconAttribute(android.R.attr.alertDialogIcon)
		.setTitle(R.string.dialog_stop_title)
		.setMessage(R.string.dialog_stop_message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				stopGie();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * An inform message is shown to the user in a "fast way". The message
	 * appears for a lapse of time and then automatically disappears. This means
	 * the user don't have to click any button to close this dialog.
	 * 
	 * @param msg
	 */
	public void inform(String msg) {
		Toast t = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * A short toast prefixed with "Gien - " is shown to the user.
	 * 
	 * @param msg
	 */
	public void showDialog(String msg) {
		Toast.makeText(this, "Gien - " + msg, Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * Shows the given location to the user.
	 * @param latitude
	 * @param longitude
	 */
	public void changeLocation(double latitude, double longitude) {
		showDialog("latitude:" + Double.toString(latitude) + " - longitude:"+ Double.toString(longitude));
	}

	@Override
	public void onMapLoaded() {
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		int selectId = markers.get(marker.getId()).getSelectId();
		
		// Online gies report the touched object's id through TouchedLocationAsyncTask. Offline
		// gies open the object's select locally, and a selectId of 0 means there is none.
		if(app.isOnlineGie()){
			// Send Actions, Response, etc.
			new TouchedLocationAsyncTask(this).execute(markers.get(marker.getId()).getId());
		}else if(selectId != 0) { 			
			Select s = app.getDatabase().getSelect(selectId);
			if(s != null) {
				// Queued by id so SelectActivity can look it up from the "id" extra.
				// SelectActivity removes it when it finishes.
				app.getQueuedSelects().put(s.getId(), s);
				Intent intent = new Intent(getBaseContext(), SelectActivity.class);
				// The start goes through the base context rather than this activity, hence the
				// new-task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("id", s.getId());
				startActivity(intent);
			}
		} // else don't do anything
		
		// Returning true consumes the click, so the map skips its default info window and camera
		// move.
		return true;
	}

	protected void onResume() {
		super.onResume();		
        // Both sensors feed onSensorChanged at UI rate. They are released in onPause so no updates
        // arrive while the map is hidden.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
	}
	
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
	    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	        gravity = event.values;
	        
	    }
	    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
	        geomagnetic = event.values;
	    }
	    if (gravity != null && geomagnetic != null) {
            float R[] = new float[9];
            float I[] = new float[9];

            // Returns false when the readings give no usable rotation matrix; that event is then
            // ignored.
            boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
            if (success) {
                float orientation[] = new float[3];
                SensorManager.getOrientation(R, orientation);              
                // orientation contains azimuth, pitch and roll
                
                if (firstTimeCalculatingBearing) {
                	// orientation[0] is the azimuth in radians, from -π to π, so the degrees run
                	// from -180 to 180.
                	azimuth = (float) Math.toDegrees(orientation[0]);
                	firstTimeCalculatingBearing = false;
                }
                
                // 4-degree dead band: going from 10 to 13 keeps the camera, while going from 10 to
                // 15 rotates it. Crossing ±180 reads as a jump of nearly 360 and also rotates.
                float currentAzimuth = (float) Math.toDegrees(orientation[0]);
                
                //if the device has turned around more than 4 degrees, then...
                if (Math.abs(currentAzimuth - azimuth) > Constants.AZIMUTH_SIGNIFICANT_CHANGE_DG) {
               	    //...change the camera bearing 
                	GPSPosition pos = app.getLocation();
					CameraPosition cPos = CameraPosition.builder()  
				        .target(new LatLng(pos.getLatitude(), pos.getLongitude()))   
				        .bearing(currentAzimuth)  
				        .zoom(app.getExperience().getZoomLevel())                                 
				        .build();
					
					// 100 ms animation. azimuth is only updated when the camera turns, so slow
					// drift builds up until it passes 4 degrees.
					gMap.animateCamera(CameraUpdateFactory.newCameraPosition(cPos), Constants.MAP_ROTATION_ANIMATION_TIME_MS, null);
                	azimuth = currentAzimuth;	  
               }
              
            } 
	    }		

	}
}
