package uoc.tfc.gien.entities.interactive;

import android.content.Context;

import org.json.JSONObject;

/**
 * Used in Select items
 */
public interface Usable {
    /**
     * Constant names must match the "type" strings in JSON exactly, as Select parses them with
     * valueOf.
     */
    enum Type {
        RESOURCE,
        INVENTORY_OBJECT,
        OPTION
    }

    /**
     * Parse and init the objects
     * @param data Json data to create the object
     * @return true if pass
     */
    boolean loadJSON(JSONObject data);

    /**
     * Action of the option selected
     * @param context context used to run the action
     */
    void use(Context context);
}
