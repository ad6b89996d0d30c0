/*
 * Receives battery change broadcasts and stores the level as a percentage on the CheatManager. It
 * also keeps a level:timestamp record in AdPrefs, so a later broadcast can set a persistent flag
 * once the current level differs from the stored one.
 */
package com.norsara.sdk.ads.cheat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.norsara.sdk.ads.AdPrefs;
import com.norsara.sdk.util.Log;

/**
 * Listen battery level change events in device
 *
 */
final class BatteryReceiver2 extends BroadcastReceiver {

    private CheatManager cheatManager;

    BatteryReceiver2(CheatManager cheatManager) {
        this.cheatManager = cheatManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        // EXTRA_SCALE is the maximum level, and a missing scale defaults to 100. For example,
        // level 45 on scale 50 gives 45 * 100 / 50 = 90, with integer division truncating.
        cheatManager.batteryLevel = level * 100 / scale;

        Log.d("CheatManager", "Battery Level: " + cheatManager.batteryLevel);

        long now = System.currentTimeMillis();

        if (! AdPrefs.isBatteryEverChanged()) {
            CheatRecord lastRecord = CheatRecord.parse(AdPrefs.getLastBatteryInfo());
            if (lastRecord != null && lastRecord.level != cheatManager.batteryLevel) {

                // battery ever changed record found
                AdPrefs.setBatteryEverChanged(true);
            }
        }

        // This is written after the comparison, so the check above always sees the previous
        // broadcast's level.
        AdPrefs.setLastBatteryInfo(cheatManager.batteryLevel + ":" + now);
    }
}
