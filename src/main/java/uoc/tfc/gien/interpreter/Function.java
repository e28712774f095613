package uoc.tfc.gien.interpreter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function name and its parameter list, as read from a JSON object with "name" and "params" keys.
 */
public class Function {
    private String name;
    private ArrayList<String> params = new ArrayList<>();

    public Function()
    {

    }

    public Function(String strFunction){
        fromString(strFunction);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<String> getParams() {
        return params;
    }

    public void setParams(ArrayList<String> params) {
        this.params = params;
    }

    public void addParam(String param) {
        getParams().add(param);
    }

    /**
     * Fills name and params from a text such as "get(layer, 1)", split as
     * Interpreter.getFunctionComponents does: name "get", params "layer" and "1". Params are
     * appended to any already held, and "f()" adds one empty param. A text that is not a
     * function, or null, changes nothing.
     */
    public void fromString(String strFunction){
        if (strFunction != null && Interpreter.isFunction(strFunction)) {
            ArrayList<String> components = Interpreter.getFunctionComponents(strFunction);
            if (components != null) {
                setName(components.get(0));
                for (int i = 1; i < components.size(); i++) {
                    addParam(components.get(i));
                }
            }
        }
    }
    /**
     * Returns false on any failure; fields read before the failure keep their values, and params
     * are appended to any already held.
     */
    public boolean loadJSON(JSONObject object) {
        boolean loaded = false;

        try {
            setName(object.getString("name"));

            JSONArray jsonParamsArray = object.getJSONArray("params");
            if(jsonParamsArray.length() > 0) {
                for (int i = 0; i < jsonParamsArray.length(); i++) {
                    String param = jsonParamsArray.getString(i);

                    addParam(param);
                }
            }

            loaded = true;
        }catch (Exception ee){

        }
        return loaded;
    }
}
