/*
 * Select holds an id, a title, a text and a list of Usable items, filled either through the
 * constructors or by loadJSON. loadJSON reads the scalar fields first, then walks the "item" array
 * and builds a Resource, InventoryObject or Option for each entry according to its "type" string.
 * Each entry parses its own fields through Usable.loadJSON, and the built items are appended to
 * the list in array order.
 */
package uoc.tfc.gien.entities.interactive;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase Select.
 */
public class Select
        implements Serializable {
    ////////////////////////////////////////////////////////////////////
    /////////////////////// VARIABLE DECLARATION ///////////////////////
    ////////////////////////////////////////////////////////////////////
    // UID serializable methods
    private static final long serialVersionUID = 1L;
    // General variables from JSON definition
    private int id;
    private String title;
    private String text;
    /**
     * Both constructors leave this non-null, which loadJSON relies on when it appends to it.
     * loadJSON adds to the existing list without clearing it first.
     */
    private ArrayList<Usable> items; // List of items for the selection
    ////////////////////////////////////////////////////////////////////
    ///////////////////////// CLASS CONSTRUCTORS ///////////////////////
    ////////////////////////////////////////////////////////////////////
    public Select() {
        this.items = new ArrayList<Usable>();
    }

    public Select(int id, String title, String text, ArrayList<Usable> items) {
        this.setId(id);
        this.setTitle(title);
        this.setText(text);
        this.setItems(items);
        // A null list passed in becomes an empty list, so a later loadJSON can still add to it.
        if (this.getItems() == null) {
            this.setItems(new ArrayList<Usable>());
        }
    }
    ////////////////////////////////////////////////////////////////////
    /////////////////////////// INTERFACE METHODS //////////////////////
    ////////////////////////////////////////////////////////////////////

    /**
     * Parse the JSON data to create the object and its items
     * @param jsonData Json data to create the object
     * @return true if pass
     */
    public boolean loadJSON(JSONObject jsonData) {
        // Any missing key or wrong value type throws and leaves this false. Items already appended
        // before the failure stay in the list.
        boolean res = false;
        try {
            this.setId(jsonData.getInt("id"));
            this.setTitle(jsonData.getString("title"));
            this.setText(jsonData.getString("text"));

            // getJSONArray throws when "item" is absent, so the whole load returns false. An empty
            // array loads with no items.
            JSONArray jsonArr = jsonData.getJSONArray("item");

            if (jsonArr.length() > 0) {
                for(int i = 0; i < jsonArr.length(); i++) {
                    Usable tmpObj = null;
                    JSONObject jobj = jsonArr.getJSONObject(i);

                    // valueOf throws for a name that is not a Type constant, which stops the loop.
                    // For example, types ["OPTION","FOO"] leave one Option in the list and return
                    // false.
                    switch (Usable.Type.valueOf(jobj.getString("type"))) {
                        case RESOURCE:
                            tmpObj = new Resource();
                            // The item's own loadJSON result is ignored, so an entry that fails
                            // its parse is still added with only some fields set.
                            tmpObj.loadJSON(jobj);
                            break;
                        case INVENTORY_OBJECT:
                            tmpObj = new InventoryObject();
                            tmpObj.loadJSON(jobj);
                            break;
                        case OPTION:
                            tmpObj = new Option();
                            tmpObj.loadJSON(jobj);
                            break;
                    }

                    if (tmpObj != null) {
                        this.items.add(tmpObj);
                    }
                }
            }

            this.setItems(this.items);

            res = true;
        } catch (Exception ex) {
        }
        return res;
    }
    ////////////////////////////////////////////////////////////////////
    ////////////////////// GETTER & SETTER METHODS /////////////////////
    ////////////////////////////////////////////////////////////////////
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public ArrayList<Usable> getItems() {
        return items;
    }
    public void setItems(ArrayList<Usable> items) {
        this.items = items;
    }
}
