package uoc.tfc.gien.entities;

import org.json.JSONObject;

/**
 * Descriptive data of a GIE, read from the "info" object of info.json. Every field starts as an
 * empty string, so an info that was never loaded can still be shown.
 */
public class GieInfo {

    private String name = "";
    private String description = "";
    private String version = "";
    /**
     * Kept as the text given in JSON, expected as "yyyy-MM-dd".
     */
    private String date = "";
    private String fileFormatVersion = "";
    private String url = "";
    private String author = "";
    private String urlWeb = "";
    private String email = "";

    public GieInfo() {
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }

    public String getDateStr() {
        return date;
    }

    public String getFileFormatVersion() {
        return fileFormatVersion;
    }

    public String getUrl() {
        return url;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrlWeb() {
        return urlWeb;
    }

    public String getEmail() {
        return email;
    }

    /**************************
     *      JSON Parser
     **************************/

    /**
     * Reads the "info" object. name, description, version, date and file_format_version are
     * required; a missing one returns false, keeping the fields read before it. url, author,
     * url_web and email are optional and default to an empty string. Numbers are accepted where
     * text is expected and kept as their text.
     */
    public boolean loadJSON(JSONObject info) {
        try {
            this.name = info.getString("name");
            this.description = info.getString("description");
            this.version = info.getString("version");
            this.date = info.getString("date");
            this.fileFormatVersion = info.getString("file_format_version");
            this.url = info.optString("url");
            this.author = info.optString("author");
            this.urlWeb = info.optString("url_web");
            this.email = info.optString("email");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
