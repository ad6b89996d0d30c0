/*
 * Static file helpers: replace a file's text content in UTF-8, total the bytes under a path,
 * render a byte count as a short size string, and delete a file or directory tree. Errors in
 * writing and sizing are printed rather than thrown, so callers get no failure signal.
 */
package com.nornenix.ebook.app.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class FileUtils {

    /**
     * 写内容到文件，已存在的文件会被替换
     *
     * @param content 写入的内容
     */
    public static void writeFile(String directory, String filename, String content) {

        BufferedWriter writer = null;
        OutputStreamWriter osw = null;
        try {
            File file = new File(directory, filename);
            // An existing file is deleted and recreated, so old content never survives; the
            // directory is created only when the file is missing.
            if (file.exists()) {
                file.delete();
            } else {
                File dir = new File(directory);
                if (!dir.exists())
                    dir.mkdirs();
            }
            file.createNewFile();
            osw = new OutputStreamWriter(new FileOutputStream(file),"UTF-8");
            writer = new BufferedWriter(osw);
            writer.append(content);
        } catch (Exception e) {
            System.out.println("写文件内容操作出错");
            e.printStackTrace();
        } finally {
            // Closing the BufferedWriter flushes the appended content; both closes run even after
            // a failed write.
            try {
                if (writer != null)
                    writer.close();
                if (osw != null)
                    osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static long getFileSize(File file) {
        long size = 0;
        try {
            // A missing path sizes as 0; a directory sums its children recursively, and if
            // listFiles returns null, the caught exception leaves that directory's total at 0.
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] fs = file.listFiles();
                    for (File f : fs) {
                        size += getFileSize(f);
                    }
                } else {
                    size = file.length();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public static String formatSize(long bytes) {
        String size;
        // Gigabytes use >= but the lower units use >, so exactly 1048576 bytes prints as
        // "1024.0K", exactly 1024 bytes as "1024B", and 1536 as "1.5K"; String.format uses the
        // default locale, so the decimal separator can vary.
        if (bytes >= 1 << 30) {
            size = String.format("%.1fG", bytes * 1.d / (1 << 30));
        } else if (bytes > 1 << 20) {
            size = String.format("%.1fM", bytes * 1.d / (1 << 20));
        } else if (bytes > 1 << 10) {
            size = String.format("%.1fK", bytes * 1.d / (1 << 10));
        } else {
            size = bytes + "B";
        }
        return size;
    }

    public static boolean deleteRecursively(String path) {
        File f = new File(path);

        if (!f.isDirectory()) {
            f.delete();
        } else if (f.isDirectory()) {
            String files[] = f.list();
            File child;
            // Children go first because a directory must be empty before File.delete can remove
            // it; the method returns true whatever the deletes return.
            for (int i = 0; i < files.length; i++) {
                child = new File(path + "/" + files[i]);

                if (!child.isDirectory()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(path + "/"
                            + files[i]);
                }
            }
            f.delete();
        }

        return true;
    }

}
