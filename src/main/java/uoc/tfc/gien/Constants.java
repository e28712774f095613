package uoc.tfc.gien;

public class Constants {

	/**
	 * Measured in degrees.
	 */
	public static final float AZIMUTH_SIGNIFICANT_CHANGE_DG = 4;
	
	/**
	 * Measured in milliseconds.
	 */
	public static final int MAP_ROTATION_ANIMATION_TIME_MS = 100;

	/**
	 * Time in ms that the loitering is considered to start if user stopped 
	 * moving for that time:
	 */
	public static final int LOITERING_DELAY_MS = 3000;
	
	/**
	 * Asking GPS sensor for a measurement each x ms.
	 * Higher refresh increases recognition accuracy, but also increase battery consumption.
	 */
	public static final int LOW_GPS_REFRESH_INTERVAL_MS = 10000; // 10 seconds
	/**
	 * Used when "low_gps_refresh" is off, which is the default, so 3 s is the normal rate.
	 */
	public static final int HIGH_GPS_REFRESH_INTERVAL_MS = 3000; // 3 seconds
	
	/**
	 * Minimum interval in ms between server connections when the user
	 * prefers a low network use.
	 */
	public static final int LOW_NETWORK_USE_INTERVAL_MS = 60000;
	
	/**
	 * A constants class
	 */
	private Constants() {
	}
}
