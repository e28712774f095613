/*
 * Represents a map as a set of layers plus origin and end GPS positions, filled from JSON by
 * loadJSON. Parsing runs in a fixed order: id, name, description, layers, origin, end.
 * Experience.loadJSON calls it on the response's map object.
 */
package uoc.tfc.gien.entities.geo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Map {

    private int id;
    private String name;
    private String description;
    private ArrayList<Layer> layers;
    private GPSPosition origin;
    private GPSPosition end;

    /**
     * Both constructors leave layers non-null, since loadJSON adds to it without checking.
     */
    public Map() {
        this.setLayers(new ArrayList<Layer>());
    }

    public Map(int id, String name, String description, ArrayList<Layer> layers, GPSPosition origin, GPSPosition end) {
        this.setId(id);
        this.setName(name);
        this.setDescription(description);
        this.setLayers(layers);
        if (this.getLayers() == null) {
            this.setLayers(new ArrayList<Layer>());
        }
        this.setOrigin(origin);
        this.setEnd(end);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }

    public GPSPosition getOrigin() {
        return origin;
    }

    public void setOrigin(GPSPosition origin) {
        this.origin = origin;
    }

    public GPSPosition getEnd() {
        return end;
    }

    public void setEnd(GPSPosition end) {
        this.end = end;
    }

    /**************************
     *      JSON Parser
     **************************/

    public boolean loadJSON(JSONObject response) {
        // Each key is required, and the first missing one throws. The method then returns false
        // with the fields before it already set, for example a Map whose layers are loaded but
        // whose origin and end are unchanged.
        try {
            this.setId(response.getInt("id"));
            this.setName(response.getString("name"));
            this.setDescription(response.getString("description"));

            //Loads Map's layers
            JSONArray jsonLayers = response.getJSONArray("layer");
            if (jsonLayers.length() > 0) {
                for (int i = 0; i < jsonLayers.length(); i++) {
                    Layer l = new Layer();
                    l.loadJSON(jsonLayers.getJSONObject(i));
                    // Layers are appended in array order to the existing list.
                    this.layers.add(l);
                }
            }

            //Loads Map's origin
            GPSPosition jsonOrigin = new GPSPosition();
            jsonOrigin.loadJSON(response.getJSONObject("origin"));
            this.setOrigin(jsonOrigin);

            //Loads Map's end
            GPSPosition jsonEnd = new GPSPosition();
            jsonEnd.loadJSON(response.getJSONObject("end"));
            this.setEnd(jsonEnd);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
