package uoc.tfc.gien.entities;

import android.content.res.Resources;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import uoc.tfc.gien.R;
import uoc.tfc.gien.storage.Storage;

/**
 * One GIE of the stored GIEs list: its folder, and the name and description shown for it.
 */
public class GieListItem {

    private File directory;
    private String name;
    private String description;

    /**
     * Reads the name and description from the folder's info.json. When that file is not valid
     * JSON or its info does not load, the item is still built, named after the folder and
     * described as a loading error, so it can be listed and opening it reports the error.
     * @param folder Folder holding the GIE files
     * @param resources Resources used for the error text
     * @throws IOException Error reading info.json
     */
    public GieListItem(File folder, Resources resources) throws IOException {
        this.directory = folder;

        GieInfo info = new GieInfo();
        boolean loaded;
        try {
            JSONObject jsonInfo = new JSONObject(Storage.getInfoJsonContent(folder));
            loaded = info.loadJSON(jsonInfo.getJSONObject("info"));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            loaded = false;
        }

        if (loaded) {
            this.name = info.getName();
            this.description = info.getDescription();
        } else {
            this.name = folder.getName();
            this.description = resources.getString(R.string.error_loading);
        }
    }

    public File getDirectory() {
        return directory;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
