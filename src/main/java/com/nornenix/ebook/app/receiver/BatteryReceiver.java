/*
 * Receives system broadcasts, caches the battery charge as a percentage when the battery changes,
 * and posts a redraw event for every broadcast it gets.
 */
package com.nornenix.ebook.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.nornenix.ebook.app.helper.ObjectCache;
import com.nornenix.ebook.app.utils.EventMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * Feeds the reader's footer: the battery level in percent goes to ObjectCache under
 * "battery_broadcast_value_action", and every broadcast (battery or minute tick) is posted as
 * "refresh_time_action" so the footer redraws.
 */
public class BatteryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The level is multiplied before dividing so integer division keeps the percentage;
            // level 45 of scale 50 gives 4500 / 50 = 90, where 45 / 50 would give 0.
            ObjectCache.getInstance().put("battery_broadcast_value_action", level * 100 / scale);
        }
        // This is posted for any action, so a time tick refreshes the footer even when the battery
        // did not change.
        EventMessage message = new EventMessage();
        message.setAction("refresh_time_action");
        EventBus.getDefault().post(message);
    }
}
