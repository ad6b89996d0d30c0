/*
 * Controls the reading screen's brightness in one of two modes: a per-window override that is
 * saved in preferences, or a write to the global system brightness setting. A seek bar bound by
 * bindBrightnessSeekBar sends each value through setBrightness, which sets the window's
 * screenBrightness to value/255 and saves the value under "Brightness_Value_Code". The
 * "Brightness_Is_System_Code" flag picks the mode, and refreshBrightness re-applies the saved
 * value to match it, with "power_saving_mode" taking precedence. Methods that cast the Context to
 * Activity need an Activity.
 */
package com.nornenix.ebook.app.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.SeekBar;

public class BrightnessUtils {

    public interface BrightnessListener {
        void onBrightnessChanged();
    }
    
    public static void bindBrightnessSeekBar(final Context context, SeekBar seekBar, final BrightnessListener listener) {
        // The 0..255 range matches the system SCREEN_BRIGHTNESS scale and the /255 conversion in
        // applyBrightness.
        seekBar.setMax(255);
        seekBar.setProgress(getSavedBrightness(context));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move writes the window and the preference. If system mode is on, the first
                // move also switches to manual mode, and only then is the listener notified.
                setBrightness(context, progress);
                if (isSystemBrightnessEnabled()) {
                    BrightnessUtils.useManualBrightness((Activity) context);
                    listener.onBrightnessChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
    
    public static int getSystemBrightness(Context context) {
        int systemBrightness = 0;
        try {
            systemBrightness = Settings.System.getInt(context.getContentResolver(), 
                    Settings.System.SCREEN_BRIGHTNESS);
            // Readings below 20 are raised to 20, so 5 becomes 20. If the read throws, 0 is
            // returned.
            if (systemBrightness < 20) {
                systemBrightness = 20;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return systemBrightness;
    }
    
    public static boolean setSystemBrightness(Context context, int brightness) {
        // The platform requires the WRITE_SETTINGS permission for this write. The return value
        // reports whether the write was made.
        return Settings.System.putInt(context.getContentResolver(), 
                Settings.System.SCREEN_BRIGHTNESS, brightness);
    }
    
    public static void setBrightness(Context context, int brightness) {
        applyBrightness(context, brightness, true);
    }
    
    public static void applyBrightness(Context context, int brightness, boolean saveToPrefs) {
        WindowManager.LayoutParams params = ((Activity) context).getWindow().getAttributes();
        // Float division maps the 0..255 scale onto 0..1. For example, 128 gives about 0.502.
        params.screenBrightness = brightness / 255.0F;
        ((Activity) context).getWindow().setAttributes(params);
        if (saveToPrefs) {
            PrefsHelper.getInstance().putInt("Brightness_Value_Code", brightness);
        }
    }
    
    public static int getSavedBrightness(Context context) {
        // When nothing has been saved, the current system brightness is used, raised to at least
        // 20.
        return PrefsHelper.getInstance().getInt("Brightness_Value_Code", getSystemBrightness(context));
    }
    
    public static void refreshBrightness(Context context) {
        if (PrefsHelper.getInstance().getBoolean("power_saving_mode", false)) {
            // Power saving forces 10/255 (about 0.039) without saving it, so the user's saved
            // value is kept for when the mode ends.
            applyBrightness(context, 10, false);
        } else if (isSystemBrightnessEnabled()) {
            // In system mode the saved value goes to the global setting, not to the window.
            setSystemBrightness(context, getSavedBrightness(context));
        } else {
            setBrightness(context, getSavedBrightness(context));
        }
    }
    
    public static void useManualBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), 
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // The flag is cleared before refreshBrightness runs, so the refresh takes the window
        // branch.
        PrefsHelper.getInstance().putBoolean("Brightness_Is_System_Code", false);
        refreshBrightness(activity);
    }
    
    public static void useSystemBrightness(Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(), 
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            // The window is first matched to the current system value. The refresh that follows
            // then writes the saved value into the global setting.
            params.screenBrightness = getSystemBrightness(activity) / 255.0F;
            activity.getWindow().setAttributes(params);
            PrefsHelper.getInstance().putBoolean("Brightness_Is_System_Code", true);
            refreshBrightness(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean isSystemBrightnessEnabled() {
        // Defaults to false, so manual mode applies until system mode is chosen.
        return PrefsHelper.getInstance().getBoolean("Brightness_Is_System_Code", false);
    }
}
