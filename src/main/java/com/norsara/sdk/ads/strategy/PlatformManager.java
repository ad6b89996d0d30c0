/*
 * Gives each device one advertising id and stores it in AdPrefs. The id is the device's Android
 * id, or a random UUID where that is missing.
 */
package com.norsara.sdk.ads.strategy;

import android.app.Activity;
import android.provider.Settings;
import android.text.TextUtils;

import com.norsara.sdk.ads.AdPrefs;

import java.util.UUID;

/**
 * Gives the device the advertising id that ad requests carry: the device's Android id, or a
 * random one where the device has none. It is kept in AdPrefs once made.
 */
public final class PlatformManager {

    private static final PlatformManager instance = new PlatformManager();

    private PlatformManager() {}

    public static PlatformManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        // Runs only while nothing is stored, so the id stays the same across launches and repeated
        // init calls leave it alone.
        if (TextUtils.isEmpty(AdPrefs.getAdvertisingId())) {
            String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null or empty ANDROID_ID falls back to a random UUID, which is made once and then
            // kept.
            AdPrefs.setAdvertisingId(TextUtils.isEmpty(id) ? UUID.randomUUID().toString() : id);
        }
    }
}
