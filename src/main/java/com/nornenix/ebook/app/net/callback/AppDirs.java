/*
 * Resolves per-app storage folders and creates them on demand. A lazily built singleton holds the
 * application context. getDirPath asks getDir for a base folder, appends the requested name and
 * makes the folder if it is absent. The file, font and log getters all call getDirPath with fixed
 * names.
 */
package com.nornenix.ebook.app.net.callback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.nornenix.ebook.app.app.AppContext;

import java.io.File;

/**
 * File dirs.
 */
public class AppDirs {
    /**
     * This is the application context taken in the constructor, so the singleton holds the
     * application rather than whichever Activity was passed.
     */
    private Context context;

    private static AppDirs instance = null;

    /**
     * Double-checked lazy creation: the first caller builds the instance from AppContext, and
     * later callers reuse it.
     */
    public static AppDirs getInstance() {
        if (instance == null) {
            synchronized (AppDirs.class) {
                if (instance == null) {
                    instance = new AppDirs(AppContext.getInstance());
                }
            }
        }
        return instance;
    }

    private AppDirs(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getFileDir() {
        return getDirPath("file");
    }

    /*字体与其他下载文件在同一目录，FileDownloader写入的文件在这里能找到*/
    public String getFontDir() {
        return getFileDir();
    }

    public String getLogDir() {
        return getDirPath("log");
    }

    /**
     * Returns an absolute path such as <base>/log for "log". The folder, parents included, is
     * created only when it does not exist yet.
     */
    public String getDirPath(String dirName) {
        File fileDir = getDir(dirName);
        if (!fileDir.exists()) fileDir.mkdirs();
        return fileDir.getAbsolutePath();
    }

    /**
     * With mounted, non-removable external storage, tries external files, internal files, external
     * cache and then internal cache, stopping at the first non-empty path. Each try is wrapped
     * because getExternalFilesDir or getExternalCacheDir may return null. Otherwise it goes
     * straight to the internal cache.
     */
    @SuppressLint("NewApi")
    private File getDir(String dirName) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !Environment.isExternalStorageRemovable()) {
            //外部存储可用
            try {
                cachePath = context.getExternalFilesDir(null).getAbsolutePath();//sdcard/Android/data/<application package>/files/
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(cachePath)) {
                try {
                    cachePath = context.getFilesDir().getAbsolutePath();//data/data/<application package>/files/
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(cachePath)) {
                try {
                    cachePath = context.getExternalCacheDir().getAbsolutePath();//sdcard/Android/data/<application package>/cache/
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (TextUtils.isEmpty(cachePath)) {
                try {
                    cachePath = context.getCacheDir().getAbsolutePath();//data/data/<application package>/cache/
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            //外部存储不可用
            try {
                cachePath = context.getCacheDir().getAbsolutePath();//data/data/<application package>/cache/
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new File(cachePath + File.separator + dirName);
    }
}
