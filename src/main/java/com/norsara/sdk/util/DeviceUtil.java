/*
 * Static device probes, each returning on the first sign it finds. hasCheatApp also stores the
 * application context in appContext. The two settings probes read settings through that context,
 * so they return false until hasCheatApp has run at least once.
 */
package com.norsara.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

/**
 * Probes of the device that CheatManager uses to refuse ads on emulators, rooted, hooked,
 * debugged, proxied or scripted devices. Each returns true when it finds the sign it looks for.
 */
public final class DeviceUtil {

    /** Auto-clickers, scripting tools and device-info or GPS fakers. */
    private static final String[] CHEAT_PACKAGES = {
            "com.cyjh.mobileanjian", "com.touchsprite.android", "net.aisence.Touchelper",
            "com.soft.apk008v", "com.lexa.fakegps", "com.incorporateapps.fakegps.fre" };

    /**
     * Manager apps of hook frameworks.
     */
    private static final String[] HOOK_PACKAGES = {
            "de.robv.android.xposed.installer", "com.saurik.substrate",
            "org.meowcat.edxposed.manager", "org.lsposed.manager" };

    /**
     * Places where an su binary or a superuser app usually sits on rooted devices.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk" };

    /**
     * Files found on QEMU-based emulator images.
     */
    private static final String[] QEMU_FILES = {
            "/dev/qemu_pipe", "/dev/socket/qemud", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props" };

    /** The application context of the last check that had one, for the settings probes. */
    private static Context appContext;

    private DeviceUtil() {}

    public static boolean hasCheatApp(Context context) {
        // Side effect: it stores the context that isMockLocationEnabled and isAdbEnabled read
        // later.
        appContext = context.getApplicationContext();
        return hasAnyPackage(context, CHEAT_PACKAGES);
    }

    /** A cheat tool that runs as an enabled accessibility service (how auto-clickers tap). */
    public static boolean hasCheatService(Context context) {
        // The setting lists enabled services as package/class component names. Matching "pkg/"
        // requires the package name to end right at the slash.
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // Null when no service has ever been enabled; that case and an empty value count as no
        // cheat service.
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        for (String pkg : CHEAT_PACKAGES) {
            if (services.contains(pkg + "/")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        // Any one build property typical of emulator images is enough to return true.
        if (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT) || Build.PRODUCT.startsWith("sdk")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)
                || Build.HARDWARE.contains("vbox")) {
            return true;
        }
        // Reached only when no build property matched.
        return anyFileExists(QEMU_FILES);
    }

    public static boolean hasHookFramework(Context context) {
        if (hasAnyPackage(context, HOOK_PACKAGES)) {
            return true;
        }
        try {
            // Finds the bridge class only when it is reachable from this class's loader, which
            // happens when the framework is loaded into the process.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isRooted() {
        // Build.TAGS can be null, hence the check before contains.
        return (Build.TAGS != null && Build.TAGS.contains("test-keys")) || anyFileExists(SU_PATHS);
    }

    public static boolean isDebuggerAttached() {
        // Also true while the app is blocked waiting for a debugger to attach.
        return Debug.isDebuggerConnected() || Debug.waitingForDebugger();
    }

    /** Android publishes the global HTTP proxy as these JVM properties. */
    public static boolean isProxyEnabled() {
        return !TextUtils.isEmpty(System.getProperty("http.proxyHost"))
                || !TextUtils.isEmpty(System.getProperty("https.proxyHost"));
    }

    public static boolean isMockLocationEnabled() {
        ContentResolver resolver = resolver();
        // The setting defaults to 0 when absent, which counts as off.
        return resolver != null
                && Settings.Secure.getInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
    }

    public static boolean isAdbEnabled() {
        ContentResolver resolver = resolver();
        // Reads the global ADB setting; an absent setting counts as off.
        return resolver != null
                && Settings.Global.getInt(resolver, Settings.Global.ADB_ENABLED, 0) != 0;
    }

    private static ContentResolver resolver() {
        return appContext == null ? null : appContext.getContentResolver();
    }

    private static boolean hasAnyPackage(Context context, String[] packages) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : packages) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed.
                // The first installed package found ends the loop.
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }

    private static boolean anyFileExists(String[] paths) {
        for (String path : paths) {
            // Existence only; the file is never opened.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
