/*
 * Device and app helpers: a lasting device identifier, package version and label lookups, APK
 * install through a FileProvider, network checks and a click debounce. getDeviceId tries a saved
 * value, then telephony identifiers, then the serial system property. Of these, only a generated
 * UUID is written back to preferences. The debounce keeps its last accepted click time in a static
 * field that all callers share.
 */
package com.nornenix.ebook.app.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

public class DeviceUtils {
    /**
     * Shared by every caller of isFastClick in the process.
     */
    private static long lastClickTime;

    public static String getDeviceId(Context context) {
        // A saved ID wins. Only the generated UUID is saved, so telephony IDs are read again on
        // every call.
        String deviceId = PrefsHelper.getInstance().getString("devicesID", "");

        if (deviceId.length() == 0) {
            try {
                // Each telephony lookup may throw without phone permission. The exception is
                // swallowed and null becomes "", so the next fallback runs.
                deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            } catch (Exception e) {
            }
            if (deviceId == null) {
                deviceId = "";
            }
        }

        if (deviceId.length() == 0) {
            try {
                deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            } catch (Exception e) {
            }
            if (deviceId == null) {
                deviceId = "";
            }
        }

        if (deviceId.length() == 0) {
            try {
                deviceId = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            } catch (Exception e) {
            }
            if (deviceId == null) {
                deviceId = "";
            }
        }

        if (deviceId.length() == 0) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                // Called through reflection because SystemProperties is not in the public SDK. If
                // the property is missing, the default "unknown" is non-empty, so it is returned
                // and the UUID step is skipped.
                deviceId = (String)get.invoke(c, "ro.serialno", "unknown");
            } catch (Exception e) {
            }
        }

        // "0" counts as no ID. The generated value is 32 hex characters with the dashes removed.
        if (deviceId.length() == 0 || "0".equals(deviceId)) {
            deviceId = UUID.randomUUID().toString().replaceAll("-", "");
            PrefsHelper.getInstance().putString("devicesID", deviceId);
        }
        return deviceId;
    }

    public static String getAppVersionName(Context context) {
        // These defaults are returned if the package lookup fails.
        String versionName = "1.0";
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static int getAppVersionCode(Context context) {
        int versionCode = 1;
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getAppName(Context context) {
        ApplicationInfo applicationInfo = null;
        PackageManager pm = null;

        try {
            pm = context.getPackageManager();
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return (String) pm.getApplicationLabel(applicationInfo);
    }

    public static boolean installApk(Context context, File file) {
        boolean success = false;

        if (file != null && file.exists() && file.isFile()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // a file:// URI may not leave the app (targetSdk >= 24): the installer reads it through the FileProvider
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer. The read grant lets the
            // installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            success = true;
        }
        return success;
    }

    public static void openWirelessSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    // The network counts as available only when it is connected, in the CONNECTED
                    // state and available.
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        if (networkInfo.isAvailable()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Only the active network's type is checked, not whether it is connected.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        // Clicks at 1000 ms and 1200 ms: the second returns true and the stored time stays 1000. A
        // click at 1350 ms is 350 ms later, so it returns false and becomes the new time. Rapid
        // clicks therefore do not extend the window.
        if (currentTime - lastClickTime < 300L) {
            return true;
        } else {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
    }
}
