/*
 * Models one map layer: its id, name, description, stacking index, visibility and the geographic
 * objects drawn on it. loadJSON reads the scalar fields first, then the geoObject array. For each
 * entry, the type string chooses SinglePointObject, MultiPointObject, Route or Polygon, and that
 * object then parses itself. Map.loadJSON builds one Layer per entry of its layer array.
 */
package uoc.tfc.gien.entities.geo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Layer {

    private int id; //get & set
    private String name; //get & set
    private String description; //get & set
    private boolean visibility; //get & set
    /**
     * Read from the zindex key; no range is enforced here.
     */
    private int zindex; //get & set
    private ArrayList<GeoObject> objects = new ArrayList<GeoObject>(); //get & set

    public Layer() {
    }

    /**
     * A null objects list is replaced by an empty one so that later adds from loadJSON work.
     */
    public Layer(int id, String name, String description, int zindex, boolean visibility, ArrayList<GeoObject> objects) {
        this.setId(id);
        this.setName(name);
        this.setDescription(description);
        this.setZindex(zindex);
        this.setVisibility(visibility);
        this.setObjects(objects);
        if (this.getObjects() == null) {
            this.setObjects(new ArrayList<GeoObject>());
        }
    }

    //Public methods:
    public boolean isVisible() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public int getZindex() {
        return zindex;
    }

    public void setZindex(int zindex) {
        this.zindex = zindex;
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

    public ArrayList<GeoObject> getObjects() {
        return objects;
    }

    public void setObjects(ArrayList<GeoObject> objects) {
        this.objects = objects;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    //JSON Parser
    //A Map has many layers
    //A layer has many GeoObjects
    //A GeoObject has associated points or subobjects depending on the type (MultiPointObject, Route, Polygon)
    public boolean loadJSON(JSONObject response) {
        // Every scalar key and the geoObject array are required. A missing one throws, and the
        // method prints the stack trace and returns false, keeping the fields set so far.
        try {
            this.setId(response.getInt("id"));
            this.setName(response.getString("name"));
            this.setDescription(response.getString("description"));
            this.setZindex(response.getInt("zindex"));
            this.setVisibility(response.getBoolean("visibility"));

            JSONArray jsonGeoObjects = response.getJSONArray("geoObject");
            GeoObject gObject;

            //Loads the Layer's GeoObjects, each one created as the subclass matching its type,
            //contained in the JSONArray "geoObject"
            if (jsonGeoObjects.length() > 0) {
                for (int i = 0; i < jsonGeoObjects.length(); i++) {
                    // Reset for each entry so an object from the previous pass can't be added
                    // again if no case assigns a new one.
                    gObject = null;
                    String type = jsonGeoObjects.getJSONObject(i).getString("type");
                    // An unknown type string makes valueOf throw, which ends the whole load with
                    // false; objects from earlier entries stay in the list.
                    switch (GeoObject.Type.valueOf(type)) {
                        case SINGLE_POINT:
                            gObject = new SinglePointObject();
                            break;
                        case MULTI_POINT:
                            gObject = new MultiPointObject();
                            break;
                        case ROUTE:
                            gObject = new Route();
                            break;
                        case POLYGON:
                            gObject = new Polygon();
                            break;
                    }
                    if (gObject != null) {
                        gObject.loadJSON(jsonGeoObjects.getJSONObject(i));
                        // Appended to the current list, so loading into a Layer that already holds
                        // objects adds to them.
                        this.objects.add(gObject);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
