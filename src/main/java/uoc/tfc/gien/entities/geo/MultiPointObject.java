/*
 * A geographic object made of a list of single points, read from a singlepoint array after the
 * base GeoObject fields. Route and Polygon extend it and reuse this parse.
 */
package uoc.tfc.gien.entities.geo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiPointObject extends GeoObject {

    private ArrayList<SinglePointObject> points = new ArrayList<SinglePointObject>();

    public MultiPointObject() {
        this.setType(Type.MULTI_POINT);
    }

    /**
     * The type is set after the super call so it ends as MULTI_POINT; a null points list becomes
     * an empty one.
     */
    public MultiPointObject(int id, String name, String description, boolean visibility, int selectId, boolean visited, ArrayList<SinglePointObject> points) {
        super(id, name, description, visibility, selectId, visited);
        this.setType(Type.MULTI_POINT);
        this.setPoints(points);
        if (this.getPoints() == null) {
            this.setPoints(new ArrayList<SinglePointObject>());
        }
    }

    /**************************
     *      JSON Parser
     **************************/

    public boolean loadJSON(JSONObject response) {
        // Base fields are parsed first, then the points.
        super.loadJSON(response);
        try {
            // Returns false if singlepoint is missing. Points are appended to the current list, so
            // any parsed before a failing entry stay.
            JSONArray jsonSPArray = response.getJSONArray("singlepoint");
            if (jsonSPArray.length() > 0) {
                for (int i = 0; i < jsonSPArray.length(); i++) {
                    SinglePointObject p = new SinglePointObject();
                    p.loadJSON(jsonSPArray.getJSONObject(i));
                    this.points.add(p);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Getters & setters
    public ArrayList<SinglePointObject> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<SinglePointObject> points) {
        this.points = points;
    }
}
