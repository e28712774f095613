// Stands for the phone's mounted storage: Robolectric reports external storage as removed, so
// this application mounts it before GlobalApplicationData.onCreate() runs Storage.init().
package uoc.tfc.gien;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

public class MountedStorageApplication extends GlobalApplicationData {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
