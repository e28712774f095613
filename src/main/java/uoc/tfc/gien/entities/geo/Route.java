/*
 * A multi-point line with an integer color and width, parsed from the color and width keys after
 * the points. With the no-argument constructors, the type is set along the chain: new Polygon()
 * goes MULTI_POINT, then ROUTE, then POLYGON, so the last subclass's value wins.
 */
package uoc.tfc.gien.entities.geo;

import java.util.ArrayList;

import org.json.JSONObject;

public class Route extends MultiPointObject {

    private int color, width;

    public Route() {
        this.setType(Type.ROUTE);
    }

    public Route(int id, String name, String description, boolean visibility, int selectId, boolean visited, ArrayList<SinglePointObject> points, int color, int width) {
        super(id, name, description, visibility, selectId, visited, points);
        this.setColor(color);
        this.setWidth(width);
        this.setType(Type.ROUTE);
    }

    /**************************
     *      JSON Parser
     **************************/

    public boolean loadJSON(JSONObject response) {
        super.loadJSON(response);
        try {
            // A missing color or width makes the method return false after the points are already
            // loaded.
            this.setColor(response.getInt("color"));
            this.setWidth(response.getInt("width"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Getters & setters
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
