package uoc.tfc.gien.entities.geo;

import org.json.JSONObject;

/**
 * Base of every object a Layer holds. The type is set by each subclass constructor, never by
 * loadJSON; Layer reads the JSON "type" key only to pick the subclass.
 */
public abstract class GeoObject {

    /**
     * Constant names must match the JSON "type" strings exactly, as Layer parses them with
     * valueOf.
     */
    public enum Type {
        SINGLE_POINT,
        MULTI_POINT,
        ROUTE,
        POLYGON
    }

    private int id;
    private String name;
    private String description;
    private boolean visibility;
    /**
     * Id of the select opened when the object is touched or entered; 0 means none.
     */
    private int selectId;
    private boolean visited;
    private Type type;

    public GeoObject() {
    }

    public GeoObject(int id, String name, String description, boolean visibility, int selectId, boolean visited) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.visibility = visibility;
        this.selectId = selectId;
        this.visited = visited;
    }

    /**************************
     *      JSON Parser
     **************************/

    /**
     * Reads the keys shared by all geo objects. id, name, description and visibility are
     * required; a missing one returns false, keeping the fields read before it. select_id
     * (default 0) and visited (default false) are optional.
     */
    public boolean loadJSON(JSONObject response) {
        try {
            this.id = response.getInt("id");
            this.name = response.getString("name");
            this.description = response.getString("description");
            this.visibility = response.getBoolean("visibility");
            this.selectId = response.optInt("select_id", 0);
            this.visited = response.optBoolean("visited", false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //Getters & setters
    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVisible() {
        return visibility;
    }

    public int getSelectId() {
        return selectId;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }
}
