/*
 * A single map point with a center position, an action radius in meters and a hue color. These are
 * parsed from the center, radius and color keys after the base GeoObject fields. The color is
 * clamped to the hue range 0 to 360 on the way in.
 */
package uoc.tfc.gien.entities.geo;

import org.json.JSONObject;

public class SinglePointObject extends GeoObject {

    private GPSPosition center;
    private double actionRadiusMeters;
    private float color;

    public SinglePointObject() {
        this.setType(Type.SINGLE_POINT);
    }

    public SinglePointObject(int id, String name, String description, boolean visibility, int selectId, boolean visited, GPSPosition center, double radius, float color) {
        super(id, name, description, visibility, selectId, visited);
        this.setCenter(center);
        this.setActionRadiusMeters(radius);
        this.setType(Type.SINGLE_POINT);
        this.setColor(color);
    }

    /**************************
     *      JSON Parser
     **************************/

    public boolean loadJSON(JSONObject response) {
        super.loadJSON(response);
        try {
            // A missing center, radius or color key returns false; fields read before it stay set.
            GPSPosition jsonCenter = new GPSPosition();
            jsonCenter.loadJSON(response.getJSONObject("center"));
            this.setCenter(jsonCenter);
            this.setActionRadiusMeters(response.getDouble("radius"));
            this.setColor(getCorrectHueValue(((float) response.getDouble("color"))));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clamps to [0, 360]: -20 gives 0, 400 gives 360, and 120 stays 120. NaN fails both
     * comparisons and is returned unchanged.
     */
    public float getCorrectHueValue(float c) {
        if (c < 0) {
            c = 0;
        } else if (c > 360) {
            c = 360;
        }
        return c;
    }

    public GPSPosition getCenter() {
        return center;
    }

    public void setCenter(GPSPosition center) {
        this.center = center;
    }

    public double getActionRadiusMeters() {
        return actionRadiusMeters;
    }

    public void setActionRadiusMeters(double actionRadiusMeters) {
        this.actionRadiusMeters = actionRadiusMeters;
    }

    public float getColor() {
        return color;
    }

    /**
     * Stores the value as given; only loadJSON clamps it.
     */
    public void setColor(float hue) {
        this.color = hue;
    }
}
