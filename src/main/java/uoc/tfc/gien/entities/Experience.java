/*
 * Holds the state of one experience (its map, inventory, score table, actions, display switches
 * and server connection policy) and fills it from JSON responses. loadJSON reads a whole
 * experience. For an experience that is not online, it also moves the message and select arrays
 * into the SQLite database. loadJSONInventory, loadJSONScoretable and loadJSONOptions then refresh
 * single parts from later responses. The loaders and most accessors are synchronized on the
 * instance, so a load and a read from another thread don't interleave; the map toolbar pair is not
 * synchronized.
 */
package uoc.tfc.gien.entities;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import uoc.tfc.gien.database.GieSQLite;
import uoc.tfc.gien.entities.geo.Map;
import uoc.tfc.gien.entities.interactive.InventoryObject;
import uoc.tfc.gien.entities.interactive.Message;
import uoc.tfc.gien.entities.interactive.Option;
import uoc.tfc.gien.entities.interactive.Select;

public class Experience {

    /**
     * Log tag used when loadJSON fails.
     */
    final String TAG = "Experience";
    private Map map;
    /**
     * The getters hand out these live collections, and the loaders clear and refill the same
     * objects instead of swapping them. A reference taken earlier therefore sees the new content.
     */
    private ArrayList<InventoryObject> inventory = new ArrayList<InventoryObject>();
    private TreeMap<String, String> scoreTable = new TreeMap<String, String>();
    private ArrayList<Option> actions = new ArrayList<Option>();
    /**
     * Boxed flags stay null until loadJSON sets them; inventoryVisible is set only for online
     * experiences.
     */
    private Boolean compass, actionsVisible, inventoryVisible, mapToolbar;
    private float zoomLevel;
    /**
     * Read only when the REGULARLY policy is present; otherwise it stays 0.
     */
    private int connectionInterval;
    private GieInfo info;
    /**
     * Set to true by loadJSON from server_connection_policies; loadJSON never sets them back to
     * false.
     */
    private boolean connectOnGeoevent,
            connectRegularly;

    public Experience() {
    }

    public synchronized Map getMap() {
        return map;
    }

    public synchronized void setMap(Map map) {
        this.map = map;
    }

    public synchronized List<InventoryObject> getInventory() {
        return inventory;
    }

    public synchronized void setInventory(ArrayList<InventoryObject> inventory) {
        this.inventory = inventory;
    }

    public synchronized TreeMap<String, String> getScoreTable() {
        return scoreTable;
    }

    public synchronized void setScoreTable(TreeMap<String, String> scoreTable) {
        this.scoreTable = scoreTable;
    }

    public synchronized ArrayList<Option> getActions() {
        return actions;
    }

    public synchronized void setActions(ArrayList<Option> actions) {
        this.actions = actions;
    }

    public synchronized Boolean isCompassEnabled() {
        return compass;
    }

    public synchronized void setCompass(Boolean compass) {
        this.compass = compass;
    }

    public synchronized float getZoomLevel() {
        return zoomLevel;
    }

    public synchronized void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public synchronized Boolean getActionsVisible() {
        return actionsVisible;
    }

    public synchronized void setActionsVisible(Boolean actionsVisible) {
        this.actionsVisible = actionsVisible;
    }

    public synchronized Boolean getInventoryVisible() {
        return inventoryVisible;
    }

    public synchronized void setInventoryVisible(Boolean inventoryVisible) {
        this.inventoryVisible = inventoryVisible;
    }

    public synchronized int getConnectionInterval() {
        return connectionInterval;
    }

    public synchronized void setConnectionInterval(int connectionInterval) {
        this.connectionInterval = connectionInterval;
    }

    public synchronized GieInfo getInfo() {
        return info;
    }

    public synchronized void setInfo(GieInfo info) {
        this.info = info;
    }

    public synchronized boolean isConnectOnGeoevent() {
        return connectOnGeoevent;
    }

    public synchronized void setConnectOnGeoevent(boolean connectOnGeoevent) {
        this.connectOnGeoevent = connectOnGeoevent;
    }

    public synchronized boolean isConnectRegularly() {
        return connectRegularly;
    }

    public synchronized void setConnectRegularly(boolean connectRegularly) {
        this.connectRegularly = connectRegularly;
    }

    public Boolean isMapToolbarEnabled() {
        return mapToolbar;
    }

    public void setMapToolbar(Boolean mapToolbar) {
        this.mapToolbar = mapToolbar;
    }

    /**************************
     *      JSON Parser
     **************************/

    public synchronized boolean loadJSON(JSONObject response, boolean isOnlineExp, Context context) {

        // Returns true only if every required key parses. Any exception is logged and turns into
        // false, and fields set before the failure keep their new values.
        try {

            //Loads the MAP object
            JSONObject jsonMap = response.getJSONObject("map");
            // map and settings are required: getJSONObject throws if either is missing, which ends
            // the load with false.
            Map m = new Map();
            m.loadJSON(jsonMap);
            this.setMap(m);

            //Loads settings-related data
            JSONObject jsonSettings = response.getJSONObject("settings");
            // Each of these four keys must exist with a boolean or number value; zoom_level is
            // read as a double and narrowed to float.
            this.setMapToolbar(jsonSettings.getBoolean("map_toolbar"));
            this.setCompass(jsonSettings.getBoolean("compass"));
            this.setZoomLevel((float) jsonSettings.getDouble("zoom_level"));
            this.setActionsVisible(jsonSettings.getBoolean("actions_visible"));

            // Inventory visibility and connection policies are read only for online experiences;
            // offline ones leave them null or false.
            if (isOnlineExp) {
                this.setInventoryVisible(jsonSettings.getBoolean("inventory_visible"));
                JSONArray arr = jsonSettings.getJSONArray("server_connection_policies");
                if (arr.length() > 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        // Each string must name a constant exactly, for example "REGULARLY". Any
                        // other value makes valueOf throw, and the load returns false.
                        switch (ConnectionPolicies.valueOf(arr.getString(i))) {
                            case ON_GEOEVENT:
                                setConnectOnGeoevent(true);
                                break;
                            case REGULARLY:
                                setConnectRegularly(true);
                                break;
                        }
                    }
                }
                // Checked after the loop because the interval is required only once REGULARLY has
                // been seen. With ["ON_GEOEVENT"] alone, the key is not read and the interval
                // stays 0.
                if (isConnectRegularly()) {
                    setConnectionInterval(jsonSettings.getInt("server_connection_interval"));
                }
            }

            //Loads the Experience's message and select arrays and populates the SQLite DB with them
            if(isOnlineExp == false) {
                // Offline experiences keep messages and selects in the shared database, not in
                // this object.
                GieSQLite db = GieSQLite.getInstance(context);
                db.clean(); //Removes all possible data from the database before inserting

                //Loads Experience's actions
                JSONArray jsonOptions = response.optJSONArray("action");
                // Unlike map and settings, action, message and select are optional: optJSONArray
                // yields null for an absent key and the loop is skipped.
                if (jsonOptions != null && jsonOptions.length() > 0) {
                    for (int i = 0; i < jsonOptions.length(); i++) {
                        Option o = new Option();
                        o.loadJSON(jsonOptions.getJSONObject(i));
                        // Appended to the current actions list.
                        this.actions.add(o);
                    }
                }

                //Loads Experience's message array
                ArrayList<Message> messages = new ArrayList<Message>();
                JSONArray jsonMessages = response.optJSONArray("message");
                // An empty or absent array skips the insert, leaving the freshly cleaned table empty.
                if (jsonMessages != null && jsonMessages.length() > 0) {
                    for (int i = 0; i < jsonMessages.length(); i++) {
                        Message msg = new Message();
                        msg.loadJSON(jsonMessages.getJSONObject(i));
                        messages.add(msg);
                    }
                    //Inserts messages array in database
                    db.insertMessages(messages);
                }

                //Loads Experience's select array
                ArrayList<Select> selects = new ArrayList<Select>();
                JSONArray jsonSelects = response.optJSONArray("select");

                // An absent or empty select array, like the message one, leaves the cleaned table
                // empty.
                if (jsonSelects != null && jsonSelects.length() > 0) {
                    for (int i = 0; i < jsonSelects.length(); i++) {
                        Select s = new Select();
                        s.loadJSON(jsonSelects.getJSONObject(i));
                        selects.add(s);
                    }
                    //Inserts selects array in database
                    db.insertSelects(selects);
                }
            }
            return true;


        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Replaces the inventory with the entries of the inventoryObject array. The new list is built
     * fully before the old one is cleared, so an exception midway returns false and keeps the old
     * inventory. An empty array returns true and also keeps it. A missing key returns false
     * without logging.
     */
    public synchronized boolean loadJSONInventory(JSONObject response) {
        try {
            JSONArray jsonInventory = response.getJSONArray("inventoryObject");
            if (jsonInventory.length() > 0) {
                ArrayList<InventoryObject> arr = new ArrayList<InventoryObject>();
                for (int i = 0; i < jsonInventory.length(); i++) {
                    InventoryObject io = new InventoryObject();
                    io.loadJSON(jsonInventory.getJSONObject(i));
                    arr.add(io);
                }
                this.inventory.clear();
                this.inventory.addAll(arr);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replaces the score table with key/value pairs parsed as PairKV from the scoretable array.
     * The TreeMap keeps entries sorted by key, and a repeated key keeps its last value: (b,1),
     * (a,2), (a,3) gives {a=3, b=1}. As with the inventory, an empty array or a failure leaves the
     * current table unchanged.
     */
    public synchronized boolean loadJSONScoretable(JSONObject response) {
        try {
            JSONArray jsonScoretable = response.getJSONArray("scoretable");
            if (jsonScoretable.length() > 0) {
                TreeMap<String, String> map = new TreeMap<String, String>();
                for (int i = 0; i < jsonScoretable.length(); i++) {
                    PairKV p = new PairKV();
                    p.loadJSON(jsonScoretable.getJSONObject(i));
                    map.put(p.getKey(), p.getValue());
                }
                this.scoreTable.clear();
                this.scoreTable.putAll(map);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //Used for loading Experience's Options (actions)
    public synchronized boolean loadJSONOptions(JSONObject response) {
        try {
            JSONArray jsonOptions = response.getJSONArray("option");
            if (jsonOptions.length() > 0) {
                ArrayList<Option> arr = new ArrayList<Option>();
                for (int i = 0; i < jsonOptions.length(); i++) {
                    Option o = new Option();
                    o.loadJSON(jsonOptions.getJSONObject(i));
                    arr.add(o);
                }
                this.actions.clear();
                this.actions.addAll(arr);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Names accepted in server_connection_policies; valueOf matches them case-sensitively.
     */
    public enum ConnectionPolicies {
        ON_GEOEVENT,
        REGULARLY;
    }

}
