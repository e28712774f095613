package uoc.tfc.gien.entities;

import java.net.URL;

/**
 * One row of the favourites database: a GIE server address with optional credentials.
 */
public class Favorite {

    private int id;
    private URL url;
    /**
     * username and password may be null when the server needs no credentials.
     */
    private String username;
    private String password;
    private String name;

    public Favorite(int id, URL url, String username, String password, String name) {
        this.id = id;
        this.url = url;
        this.username = username;
        this.password = password;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public URL getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }
}
