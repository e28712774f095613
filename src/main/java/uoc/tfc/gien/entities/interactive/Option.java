package uoc.tfc.gien.entities.interactive;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

import uoc.tfc.gien.interpreter.Interpreter;

/**
 * Entity Option: an action with a function text, such as "showMessage(2)", that the Interpreter
 * runs when the option is used.
 */
public class Option implements Usable, Serializable {
    ////////////////////////////////////////////////////////////////////
    /////////////////////// VARIABLE DECLARATION ///////////////////////
    ////////////////////////////////////////////////////////////////////
    // UID serializable methods
    private static final long serialVersionUID = 1L;
    // General variables from JSON definition
    private int id; // ID
    private String name; // Name
    private String description; // Description
    private String function; // Function run by use()

    ////////////////////////////////////////////////////////////////////
    ///////////////////////// CLASS CONSTRUCTORS ///////////////////////
    ////////////////////////////////////////////////////////////////////
    public Option() {
    }

    public Option(int id, String name, String description, String function) {
        this.setId(id);
        this.setName(name);
        this.setDescription(description);
        this.setFunction(function);
    }

    ////////////////////////////////////////////////////////////////////
    /////////////////////////// INTERFACE METHODS //////////////////////
    ////////////////////////////////////////////////////////////////////
    /**
     * Parse the JSON data to create the object
     * @param jsonData Json data to create the object
     * @return true if pass
     */
    @Override
    public boolean loadJSON(JSONObject jsonData) {
        boolean res = false;

        // All four keys are required. Any exception returns false, but fields set before the
        // failing key keep their new values.
        try {
            this.setId(jsonData.getInt("id"));
            this.setName(jsonData.getString("name"));
            this.setDescription(jsonData.getString("description"));
            this.setFunction(jsonData.getString("function"));

            res = true;
        } catch (Exception ex) {
        }
        return res;
    }

    /**
     * Runs the function through the Interpreter. Its result is not used: a function that does not
     * parse, or is unknown, does nothing.
     * @param context context used to run the action
     */
    @Override
    public void use(Context context) {
        if (this.getFunction() != null) {
            Interpreter.execute(context, this.getFunction());
        }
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
    public String getFunction() {
        return function;
    }
    public void setFunction(String function) {
        this.function = function;
    }
}
