/*
 * Splash screen that starts the app service and, after 5000 ms, opens MainActivity and finishes
 * itself; back presses are ignored while it waits.
 */
package com.nornenix.ebook.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.nornenix.ebook.app.R;
import com.nornenix.ebook.app.app.AppNavigator;

public class WelComeActivity extends Activity{

    /**
     * The handler is static, so one handler serves every splash instance, and onDestroy clears all
     * of its pending posts.
     */
    private static Handler handler= new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel_come);
        delayToMain(5000);

        // The service is started right after the delay is scheduled, so it begins while the splash
        // is shown.
        AppNavigator.getInstance().startAppService(this);
    }

    private void delayToMain(long delay){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(WelComeActivity.this,MainActivity.class));
                finish();
            }
        }, delay);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a splash that is made anew (rotation) schedules its own start of the main screen
        handler.removeCallbacksAndMessages(null);
    }
}
