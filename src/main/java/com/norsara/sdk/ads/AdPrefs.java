/*
 * Persists the ad SDK's state in one private SharedPreferences file: per-platform request
 * counters, a date string for when counters were reset, the cached strategy JSON and its version,
 * an advertising id and battery values. init must run before any getter or setter, because every
 * accessor dereferences the static prefs and throws NullPointerException while it is null. Setters
 * use apply(), so a getter sees the new value at once while the disk write happens in the
 * background. Callers increment counters by reading with getX and writing back getX() + 1 through
 * setX.
 */
package com.norsara.sdk.ads;

import android.content.Context;
import android.content.SharedPreferences;

public final class AdPrefs {
    /**
     * Keeping the application context rather than the passed Activity means this static field does
     * not keep that Activity reachable.
     */
    private static Context appContext;
    /**
     * Key strings are the names stored on disk; renaming one leaves the value saved under the old
     * name unreachable, and the getter falls back to its default.
     */
    private static String countersResetDateKey = "last_login_data";
    private static String tencentRequestTimesKey = "tencent_ad_request_times";
    private static String adwoRequestTimesKey = "adwo_ad_request_times";
    private static String domobRequestTimesKey = "domob_ad_request_times";
    private static String inmobiRequestTimesKey = "inmob_ad_request_times";
    private static String adsgardRequestTimesKey = "adsgard_ad_request_times";
    private static String strategyJsonKey = "strategy_json_array";
    private static String advertisingIdKey = "advertising_id";
    private static SharedPreferences prefs = null;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // The preferences object is created once; later init calls replace appContext but keep the
        // first SharedPreferences instance.
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("music_share", Context.MODE_PRIVATE);
        }
    }

    public static int getAdwoRequestTimes() {
        // Counters read 0 until first written, so the first increment stores 1.
        return prefs.getInt(adwoRequestTimesKey, 0);
    }

    public static int getTencentRequestTimes() {
        return prefs.getInt(tencentRequestTimesKey, 0);
    }

    public static String getCountersResetDate() {
        // This is the one string getter that defaults to null instead of an empty string, so
        // callers must null-check a never-stored date.
        return prefs.getString(countersResetDateKey, null);
    }

    public static int getInmobiRequestTimes() {
        return prefs.getInt(inmobiRequestTimesKey, 0);
    }

    public static String getAdvertisingId() {
        return prefs.getString(advertisingIdKey, "");
    }

    public static int getAdsgardRequestTimes() {
        return prefs.getInt(adsgardRequestTimesKey, 0);
    }

    public static String getStrategyJson() {
        return prefs.getString(strategyJsonKey, "");
    }

    public static int getDomobRequestTimes() {
        return prefs.getInt(domobRequestTimesKey, 0);
    }

    public static boolean isBatteryEverChanged() {
        return prefs.getBoolean("battery_ever_change", false);
    }

    public static String getLastBatteryInfo() {
        return prefs.getString("last_battery_info", "");
    }

    public static int getStrategyVersion() {
        // A strategy version of 0 means none has been stored yet.
        return prefs.getInt("last_strategy_version", 0);
    }

    public static void setCountersResetDate(String date) {
        prefs.edit().putString(countersResetDateKey, date).apply();
    }

    public static void setAdsgardRequestTimes(int times) {
        prefs.edit().putInt(adsgardRequestTimesKey, times).apply();
    }

    public static void setAdwoRequestTimes(int times) {
        prefs.edit().putInt(adwoRequestTimesKey, times).apply();
    }

    public static void setDomobRequestTimes(int times) {
        prefs.edit().putInt(domobRequestTimesKey, times).apply();
    }

    public static void setInmobiRequestTimes(int times) {
        prefs.edit().putInt(inmobiRequestTimesKey, times).apply();
    }

    public static void setTencentRequestTimes(int times) {
        prefs.edit().putInt(tencentRequestTimesKey, times).apply();
    }

    // the flag only ever becomes true, whatever is passed
    public static void setBatteryEverChanged(boolean changed) {
        prefs.edit().putBoolean("battery_ever_change", true).apply();
    }

    public static void setLastBatteryInfo(String batteryInfo) {
        // A null batteryInfo is stored as-is; the getter then returns null rather than its
        // empty-string default.
        prefs.edit().putString("last_battery_info", batteryInfo).apply();
    }

    public static void setStrategyVersion(int version) {
        prefs.edit().putInt("last_strategy_version", version).apply();
    }

    public static void setStrategyJson(String strategyJson) {
        prefs.edit().putString(strategyJsonKey, strategyJson).apply();
    }

    public static void setAdvertisingId(String advertisingId) {
        prefs.edit().putString(advertisingIdKey, advertisingId).apply();
    }
}
