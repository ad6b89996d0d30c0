/*
 * A lazily created singleton whose init does its work once: it creates the books directory named
 * by StorageUtils, missing parents included. The flag is set before the work, so a failed mkdirs
 * is not retried on a later call.
 */
package com.nornenix.ebook.app.app;

import android.app.Application;

import com.nornenix.ebook.app.utils.StorageUtils;

import java.io.File;

/**
 * Start-up work of the app that follows the network and image setup in AppContext: it makes the
 * book storage folder that the chapter cache and the settings screen use. Runs once per process.
 */
public class AppInitializer {
    private static AppInitializer instance;
    private boolean initialized;

    private AppInitializer() {
    }

    public static AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The boolean from mkdirs is ignored, so an existing folder and one that could not be made
        // look the same here.
        new File(StorageUtils.getBooksDir()).mkdirs();
    }
}
