/*
 * Process-wide Application that stores itself in a static field, then starts the HTTP factory,
 * image loader, AppInitializer and crash reporting, in that order.
 */
package com.nornenix.ebook.app.app;

import com.nornenix.ebook.app.net.callback.HttpFactory;
import com.tencent.bugly.crashreport.CrashReport;

import org.litepal.LitePalApplication;

public class AppContext extends LitePalApplication {
    private static AppContext instance;
    public static AppContext getInstance(){
        return instance;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls so they, and any later code, can reach the context
        // through getInstance. It is null until onCreate runs.
        instance = this;
        HttpFactory.init(this);
        ImageLoaderHelper.initImageLoader(this);
        AppInitializer.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }
}
