package co.zaldefen.app.bayaar.utilities;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, under its external files directory: the root (saved routes), "database"
 * (the local SQLite files and downloaded receipts), "gpx" (track files) and "media" (recordings).
 * The database folder goes by several names, all the same folder, since the screens share one
 * database.
 */
public class StorageHelper {

    private final Context context;

    /** Screens make one as a field, before they have a context: the folder is looked up on use. */
    public StorageHelper(Context context) {
        this.context = context;
    }

    public File getRootDirectory() {
        return context.getExternalFilesDir(null);
    }

    public File getStorageDir() {
        return new File(getRootDirectory(), "database");
    }

    public File getDatabaseDir() {
        return getStorageDir();
    }

    public File getDbDir() {
        return getStorageDir();
    }

    public File getDirectory() {
        return getStorageDir();
    }

    public File getGpxDir() {
        return new File(getRootDirectory(), "gpx");
    }

    public File getMediaDir() {
        return new File(getRootDirectory(), "media");
    }

    /**
     * Creates the folders.
     */
    public void setup() {
        getStorageDir().mkdirs();
        getGpxDir().mkdirs();
        getMediaDir().mkdirs();
    }
}
