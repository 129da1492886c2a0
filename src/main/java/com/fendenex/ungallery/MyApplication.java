/*
 * The application class named in the manifest. It keeps the application context so that code
 * without an Activity at hand (preferences, the media player's wake lock) can reach it.
 */
package com.fendenex.ungallery;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
