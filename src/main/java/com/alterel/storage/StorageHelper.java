package com.alterel.storage;

import java.io.File;

import ks.cm.antivirus.main.MobileDubaApplication;

/**
 * Where the app keeps its own files on external storage.
 */
public class StorageHelper {

    /** The app's external files directory, or null when there is no external storage. */
    public static File getDirectory() {
        return MobileDubaApplication.getInstance().getExternalFilesRootDir();
    }
}
