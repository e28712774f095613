package uoc.tfc.gien.entities.interactive;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Message shown to the user, as plain text or as HTML. Travels between components as an intent
 * extra, hence Serializable.
 */
public class Message implements Serializable {
    /**
     * Constant names must match the JSON "texttype" strings exactly, as loadJSON parses them with
     * valueOf.
     */
    public enum TextType {
        PLAIN_TEXT,
        HTML
    }

    ////////////////////////////////////////////////////////////////////
    /////////////////////// VARIABLE DECLARATION ///////////////////////
    ////////////////////////////////////////////////////////////////////
    // UID serializable methods
    private static final long serialVersionUID = 1L;
    // General variables from JSON definition
    private int id;
    private String title;
    private String text;
    private TextType textType;

    ////////////////////////////////////////////////////////////////////
    ///////////////////////// CLASS CONSTRUCTORS ///////////////////////
    ////////////////////////////////////////////////////////////////////
    public Message() {
    }

    ////////////////////////////////////////////////////////////////////
    /////////////////////////// INTERFACE METHODS //////////////////////
    ////////////////////////////////////////////////////////////////////
    /**
     * Parse the JSON data to create the object
     * @param jsonData Json data to create the object
     * @return true if pass
     */
    public boolean loadJSON(JSONObject jsonData) {
        boolean res = false;

        // All four keys are required, so a loaded message always has a text type. An unknown
        // texttype name throws and returns false; fields set before the failing key keep their
        // new values.
        try {
            this.setId(jsonData.getInt("id"));
            this.setTitle(jsonData.getString("title"));
            this.setText(jsonData.getString("text"));
            this.setTextType(TextType.valueOf(jsonData.getString("texttype")));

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
    public TextType getTextType() {
        return textType;
    }
    public void setTextType(TextType textType) {
        this.textType = textType;
    }
}
