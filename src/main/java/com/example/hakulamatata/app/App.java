/*
 * Holds the application context statically for code without a Context; getContext returns null
 * until onCreate runs.
 */
package com.example.hakulamatata.app;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
