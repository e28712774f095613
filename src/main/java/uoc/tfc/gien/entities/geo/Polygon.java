/*
 * A closed shape with the same fields and JSON as Route; it differs only in its type, set to
 * POLYGON after Route's constructor has set ROUTE.
 */
package uoc.tfc.gien.entities.geo;

import java.util.ArrayList;

import org.json.JSONObject;

public class Polygon extends Route {

    public Polygon() {
        this.setType(Type.POLYGON);
    }

    public Polygon(int id, String name, String description, boolean visibility, int selectId, boolean visited, ArrayList<SinglePointObject> points, int color, int width) {
        super(id, name, description, visibility, selectId, visited, points, color, width);
        this.setType(Type.POLYGON);
    }

    /**************************
     *      JSON Parser
     **************************/

    public boolean loadJSON(JSONObject response) {
        super.loadJSON(response);
        return true;
    }
}
