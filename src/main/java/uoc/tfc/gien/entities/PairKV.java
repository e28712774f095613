package uoc.tfc.gien.entities;

import org.json.JSONObject;

/**
 * One entry of the score table: a key and its value, both kept as text.
 */
public class PairKV {

    private String key;
    private String value;

    public PairKV() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**************************
     *      JSON Parser
     **************************/

    /**
     * Both keys are required. A number given as value is kept as its text, e.g. 10 becomes "10".
     */
    public boolean loadJSON(JSONObject response) {
        try {
            this.key = response.getString("key");
            this.value = response.getString("value");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
