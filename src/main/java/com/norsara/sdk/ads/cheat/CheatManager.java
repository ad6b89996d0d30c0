package com.norsara.sdk.ads.cheat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.norsara.sdk.ads.AdPrefs;
import com.norsara.sdk.ads.AdsGardConfig;
import com.norsara.sdk.util.DeviceUtil;
import com.norsara.sdk.util.Log;

/**
 * Handles the cheat detection: checks the device environment, the battery level history and the SIM card state
 *
 */
public final class CheatManager {

    /**
     * Process-wide singleton; getInstance returns null until init has run once.
     */
    private static CheatManager instance;

    private Context context;

    /**
     * Percent from 0 to 100, written by BatteryReceiver2; stays 0 until the first battery
     * broadcast arrives.
     */
    int batteryLevel;

    private BroadcastReceiver batteryReceiver = new BatteryReceiver2(this);


    private CheatManager(Context context) {
        this.context = context;

        // register battery observer
        try {
            // ACTION_BATTERY_CHANGED is sticky, so the receiver also gets the current state right
            // after registering. A registration failure is swallowed and leaves batteryLevel at 0.
            context.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        catch (Exception e) {
        }

    }

    public static CheatManager getInstance() {
        return instance;
    }


    /**
     * The context from the first call is kept; later calls ignore their argument.
     */
    public static CheatManager init(Context context) {

        if (instance == null) {
            instance = new CheatManager(context);
        }
        return instance;
    }

    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    public boolean isCheatDevice() {
        // Test mode skips every check and always returns false.
        if (AdsGardConfig.isTestMode()) {
            Log.e("CheatManager", "debug module, do not detect cheating.");
            return false;
        }

        Log.e("CheatManager", "is cheat device");

        boolean isCheat = false;

        // Checks short-circuit in this order; the battery and SIM checks below run only when none
        // of these flagged the device.
        if (DeviceUtil.hasCheatApp(this.context.getApplicationContext()) ||
                DeviceUtil.hasCheatService(this.context.getApplicationContext())) {

            isCheat = true;
        }
        else {
            this.context.getApplicationContext();
            if (DeviceUtil.isEmulator() ||
                    DeviceUtil.hasHookFramework(this.context.getApplicationContext()) ||
                    DeviceUtil.isRooted() ||
                    DeviceUtil.isDebuggerAttached() ||
                    DeviceUtil.isProxyEnabled() ||
                    DeviceUtil.isMockLocationEnabled() ||
                    DeviceUtil.isAdbEnabled()) {

                isCheat = true;
            }
        }


        // battery detection
        // the device passes only if its battery level has ever changed or is not full, and a ready SIM card is present
        if (!isCheat) {
            // A batteryLevel still at 0 before any broadcast counts as not full, so it passes this
            // step.
            if (AdPrefs.isBatteryEverChanged() || batteryLevel != 100) {

                TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);

                // getSimSerialNumber requires phone-state permission (and a privileged one from
                // Android 10 on); where it is refused, the SIM counts as unreadable.
                String simSerialNum = null;
                try {
                    simSerialNum = telephonyManager.getSimSerialNumber();
                }
                catch (SecurityException e) {
                    Log.w("CheatManager", "SIM serial not readable: " + e.getMessage());
                }
                boolean hasSim = !TextUtils.isEmpty(simSerialNum) && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
                if (hasSim) {

                    // has sim
                    isCheat = false;
                }
                else {

                    // no sim
                    isCheat = true;
                }
            }
            else {

                // battery level never changed and stays full
                isCheat = true;
            }
        }

        return isCheat;
    }

    /**
     * instance stays set, so a later init returns this manager with its receiver no longer
     * registered.
     */
    public void release() {
        try {
            if (this.batteryReceiver != null && this.context != null) {
                this.context.unregisterReceiver(this.batteryReceiver);
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        this.context.unregisterReceiver(this.batteryReceiver);
        super.finalize();
    }
}
