/*
 * Builds paths under the external storage root and deletes a book's folder in the background.
 * getStorageRoot appends "freenavelc" to the external storage directory, and getBooksDir adds
 * "books" below it. A collect id "42" therefore maps to root/freenavelc/books/42. errorMessages
 * maps integer codes from 0 down to -11 to Chinese descriptions of storage states.
 */
package com.nornenix.ebook.app.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

public class StorageUtils {

    public static StorageErrorMessages errorMessages = new StorageErrorMessages();

    public static class StorageErrorMessages extends HashMap<Integer, String> {
        private static final long serialVersionUID = 1L;

        public StorageErrorMessages() {
            put(0, "SDCard是否存在并具有读/写权限");
            put(-1, "SDCard 被卸载前己被移除");
            put(-2, "SDCard 正在磁盘检查");
            put(-3, "SDCard 权限为只读");
            put(-4, "SDCard 为空白或正在使用不受支持的文件系统");
            put(-5, "SDCard 不存在");
            put(-6, "SDCard 未安装 ，并通过 USB 大容量存储共享");
            put(-7, "SDCard 不可被安装 如果 SDCard 是存在但不可以被安装");
            put(-8, "SDCard 已卸掉或SDCard存在但是没有被安装");
            put(-9, "创建存贮主目录失败");
            put(-10, "创建图片目录失败");
            put(-11, "创建音频目录失败");
        }
    }

    public static String getBooksDir() {
        return getStorageRoot() + File.separator + "books";
    }

    /***
     * 删除书籍
     */
    public static void deleteBook(final String collectId) {

        // deleteBook returns at once; the delete runs on an AsyncTask background thread and any
        // exception is only printed, so callers cannot tell when or whether the folder is gone.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    FileUtils.deleteRecursively(getBooksDir() + File.separator + collectId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();


    }

    public static String getStorageRoot() {
        StringBuilder builder = new StringBuilder();
        return builder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator)
                .append("freenavelc").toString();
    }


}
