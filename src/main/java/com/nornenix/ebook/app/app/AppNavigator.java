/*
 * Thin singleton wrapper for starting activities and the background AppService through a given
 * Context or Activity. It holds no state of its own.
 */
package com.nornenix.ebook.app.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nornenix.ebook.app.R;

/**
 * des:activity跳转管理类
 * 支持常用的带请求回调的activity跳转
 */

public class AppNavigator {
    private static AppNavigator instance;
    private AppNavigator() {
    }

    public static AppNavigator getInstance() {
        // Lazy creation without locking. The object carries no fields, so every instance behaves
        // the same.
        if(null == instance){
            instance = new AppNavigator();
        }
        return instance;
    }

    public void startActivity(Context context,Intent intent){
        context.startActivity(intent);
    }
    public void startActivityForResult(Activity activity,Intent intent,int requestCode){
        activity.startActivityForResult(intent,requestCode);
    }

    public void startActivityWithAnim(Activity activity,Intent intent,int requestCode){
        activity.startActivityForResult(intent,requestCode);
        // Must follow the start call so the edit_left/edit_right animations replace the default
        // transition for that launch.
        activity.overridePendingTransition(R.anim.edit_left, R.anim.edit_right);
    }

    public void startAppService(Context context) {
        // Each start delivers a new onStartCommand, which repeats the rule, site and plugin
        // fetches.
        Intent service = new Intent(context, AppService.class);
        context.startService(service);
    }

    public void stopAppService(Context context) {
        Intent service = new Intent(context, AppService.class);
        context.stopService(service);
    }
}
