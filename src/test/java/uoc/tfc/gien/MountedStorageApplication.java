// Stands for the phone: Robolectric reports external storage as removed, so this application
// mounts it before GlobalApplicationData.onCreate() runs Storage.init(). Each test is a new
// process on the phone, so the app's process-wide singletons start empty again.
package uoc.tfc.gien;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import uoc.tfc.gien.database.FavouritesSQLite;
import uoc.tfc.gien.database.GieSQLite;
import uoc.tfc.gien.geofencing.Geofencing;

public class MountedStorageApplication extends GlobalApplicationData {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> singleton : new Class<?>[] {GieSQLite.class, FavouritesSQLite.class, Geofencing.class}) {
			ReflectionHelpers.setStaticField(singleton, "instance", null);
		}
		super.onCreate();
	}
}
