package uoc.tfc.gien.entities.geo;

import org.json.JSONObject;

/**
 * A latitude and longitude in degrees. The application keeps one shared instance for the user's
 * location and updates it in place.
 */
public class GPSPosition {

    private double latitude;
    private double longitude;

    /**
     * Starts at latitude 0, longitude 0.
     */
    public GPSPosition() {
    }

    /**************************
     *      JSON Parser
     **************************/

    public boolean loadJSON(JSONObject response) {
        // Both keys are required. If "longitude" is missing, the latitude read before it stays.
        try {
            this.setLatitude(response.getDouble("latitude"));
            this.setLongitude(response.getDouble("longitude"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Getters & setters
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
