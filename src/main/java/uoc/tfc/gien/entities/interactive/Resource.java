package uoc.tfc.gien.entities.interactive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

import org.json.JSONObject;

import uoc.tfc.gien.GlobalApplicationData;

/**
 * Claase Resource
 */
public class Resource implements Usable, Serializable {
    /**
     * Type of resource
     */
    public enum ContentType {
        AUDIO,
        VIDEO,
        WEB,
        DOCUMENT,
        IMAGE
    }
    ////////////////////////////////////////////////////////////////////
    /////////////////////// VARIABLE DECLARATION ///////////////////////
    ////////////////////////////////////////////////////////////////////
    /////////////// UID serializable methods
    private static final long serialVersionUID = 1L;
    /////////////// Resource variables, global and from JSON definition
    private int id; // ID
    private String name; // Name
    private String uri; // URI fom online GIEN, as text: Uri is not Serializable
    private String description; // Description
    private ContentType contentType; // Content type
    private String localFilePath; // path of the file on local device
    ////////////////////////////////////////////////////////////////////
    ///////////////////////// CLASS CONSTRUCTORS ///////////////////////
    ////////////////////////////////////////////////////////////////////
    public Resource() {
    }
    /**
     * Plain field assignment; nothing is validated, and uri and localFilePath may each be null.
     */
    public Resource(int id, String name, String description, Uri uri, String localFilePath, ContentType contentType) {
        this.setId(id);
        this.setName(name);
        this.setDescription(description);
        this.setUri(uri);
        this.setLocalFilePath(localFilePath);
        this.setContenttype(contentType);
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

        // Any exception returns false, but fields set before the failing key keep their new
        // values.
        try {
            this.setId(jsonData.getInt("id"));
            this.setName(jsonData.getString("name"));
            this.setDescription(jsonData.getString("description"));

            // uri is in online GIEN
            if (jsonData.has("uri")) {
                // "uri" is optional; when it is absent the current uri stays as it was.
                this.setUri(Uri.parse(jsonData.getString("uri")));
            }
            // localfilepath is in local offline GIEN
            this.setLocalFilePath(jsonData.optString("localpath"));
            // The enum name is also used as a folder name in use(), so it must match both the JSON
            // value and the media folder.
            this.setContenttype(ContentType.valueOf(jsonData.getString("contenttype")));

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
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }
    public void setUri(Uri uri) {
        this.uri = uri == null ? null : uri.toString();
    }
    /**
     * Going through java.net.URL accepts only strings with a known protocol; anything that fails
     * to parse leaves uri null instead of throwing.
     */
    public void setUri(String strUri) {
        try {
            URL tmp = new URL(strUri);
            this.uri = tmp.toURI().toString();
        } catch (Exception ex) {
            this.uri = null;
        }
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public ContentType getContenttype() {
        return contentType;
    }
    public void setContenttype(ContentType contentType) {
        this.contentType = contentType;
    }
    public String getLocalFilePath() {
        return localFilePath;
    }
    public void setLocalFilePath(String localFilePath) { this.localFilePath = localFilePath; }

    @Override
    public void use(Context context) {
        try {
            // The application object must be GlobalApplicationData, or the cast fails and nothing
            // is opened.
            GlobalApplicationData app = (GlobalApplicationData) context.getApplicationContext();

            Uri uri;
            if (app.isOnlineGie()){
                uri = this.getUri();
            } else {
                // On local GIEN, without a local file (null, or "" when the JSON has no localpath)
                // there is nothing to open
                if (this.getLocalFilePath() == null || this.getLocalFilePath().isEmpty()) {
                    return;
                }
                // Path: <gie folder>/media/<content type>/<local file>
                uri = Uri.fromFile(new File(app.getGieFolder()
                        + File.separator
                        + "media"
                        + File.separator + this.getContenttype().name()
                        + File.separator + this.getLocalFilePath()));
            }

            Intent i;
            if (contentType == ContentType.WEB) {
                // setAction replaces the constructor's first argument, so this intent ends up as
                // ACTION_VIEW on the uri, as in the other branch.
                i = new Intent(Intent.CATEGORY_BROWSABLE, uri);
                i.setAction(Intent.ACTION_VIEW);
            } else {
                i = new Intent(Intent.ACTION_VIEW, uri);
            }

            // startActivity is called on the application context, not an Activity, and Android
            // requires NEW_TASK there.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(i);
        } catch (Exception ex) {

        }
    }
}
