package uoc.tfc.gien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import uoc.tfc.gien.ui.MapActivity;
import uoc.tfc.gien.ui.SelectActivity;
import uoc.tfc.gien.ui.StoredGiesListActivity;

@RunWith(RobolectricTestRunner.class)
public class OfflineGieTest {

	@Before
	public void setUp() {
		Phone.inlineAsyncTasks();
	}

	/** Chooses the stored GIE in the list and runs what LoadOfflineGie starts. */
	private ServiceController<CoreService> core;
	private MapActivity map;

	private void playSample() throws Exception {
		Phone.install("sample");
		Activity list = Robolectric.buildActivity(StoredGiesListActivity.class).setup().get();
		Phone.tap((ListView) list.findViewById(android.R.id.list), 0);
		Phone.idle();
		core = Phone.startCore(Phone.nextService());
		map = (MapActivity) Phone.open(Phone.nextActivity());
	}

	private static Location at(double lat, double lon) {
		Location l = new Location("mock");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void dwellingInAPointNotifiesItsSelectAndLeavingCancelsIt() throws Exception {
		playSample();
		GoogleMap gMap = ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(6, gMap.getMarkers().size());

		LocationServices.FusedLocationApi.setMockLocation(null, at(41.40385, 2.1744));
		Phone.idle();
		assertEquals(41.40385, gMap.getCameraPosition().target.latitude, 1e-9);

		Intent event = Phone.nextService();
		Phone.handle(event);
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(1));
		Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		Activity select = Phone.open(open);
		assertEquals("North point", Phone.text(select, R.id.select_title));

		LocationServices.FusedLocationApi.setMockLocation(null, at(41.4036, 2.1744));
		Phone.handle(Phone.nextService());
		assertTrue(shadowOf(nm).getNotification(1) == null);
		core.destroy();
	}
}
