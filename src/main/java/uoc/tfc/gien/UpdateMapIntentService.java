package uoc.tfc.gien;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

import uoc.tfc.gien.entities.geo.Layer;
import uoc.tfc.gien.entities.geo.Map;

/**
 * Puts a server answer holding a "layer" or a "map" (extra "data", as JSONResponseInterpreter
 * starts it) into the running experience. A layer replaces the one with the same id, or is added
 * when there is none; a map replaces the whole map.
 */
public class UpdateMapIntentService extends IntentService {

	final String TAG = "UpdateMapIntentService";
	private GlobalApplicationData app;

	public UpdateMapIntentService() {
		super("UpdateMapIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		app = (GlobalApplicationData) this.getApplicationContext();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// CoreService removes the geofences on "start" and rebuilds them on "end", and MapActivity
		// redraws on "end", so "end" is always sent, even when the data fails to load.
		app.broadcastMapChanging(this, true);

		try {
			JSONObject data = new JSONObject(intent.getStringExtra("data"));

			if (data.has("layer")) {
				Layer layer = new Layer();
				if (layer.loadJSON(data.getJSONObject("layer"))) {
					ArrayList<Layer> layers = app.getExperience().getMap().getLayers();

					int i = 0;
					while (i < layers.size() && layers.get(i).getId() != layer.getId()) {
						i++;
					}
					if (i < layers.size()) {
						layers.set(i, layer);
					} else {
						layers.add(layer);
					}
				}
			} else if (data.has("map")) {
				Map map = new Map();
				if (map.loadJSON(data.getJSONObject("map"))) {
					app.getExperience().setMap(map);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Updating the map failed", e);
		} finally {
			app.broadcastMapChanging(this, false);
		}
	}
}
