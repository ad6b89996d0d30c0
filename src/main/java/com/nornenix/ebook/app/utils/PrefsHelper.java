/*
 * Wraps the app's private SharedPreferences file, named after the package, with one shared Editor.
 * The first getInstance call runs the constructor, which fills the static prefs and editor fields,
 * so the instance must be obtained before any method is used. Each put and remove commits
 * synchronously before returning.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornenix.ebook.app.app.AppContext;

public class PrefsHelper {

    private static SharedPreferences prefs;
    /**
     * Reused by every write; since each method commits right away, no edit stays pending between
     * calls.
     */
    private static SharedPreferences.Editor editor;
    private static PrefsHelper instance;

    public static PrefsHelper getInstance() {
        if (instance == null) {
            synchronized (PrefsHelper.class) {
                if (instance == null) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }


    private PrefsHelper() {
        String packName = AppContext.getInstance().getPackageName();
        prefs = AppContext.getInstance().getSharedPreferences(packName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public String getString(String key, String dftValue) {
        return prefs.getString(key, dftValue);
    }

    public boolean getBoolean(String key, boolean dftValue) {
        return prefs.getBoolean(key, dftValue);
    }

    public int getInt(String key, int dftValue) {
        return prefs.getInt(key, dftValue);
    }

    public void remove(String key) {
        // Skips the commit when the key is absent, so removing a missing key writes nothing.
        if (prefs.contains(key)) {
            editor.remove(key);
            editor.commit();
        }
    }
}
