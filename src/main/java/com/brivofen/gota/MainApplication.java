/*
 * Application subclass whose onCreate only calls the base implementation.
 */
package com.brivofen.gota;

import android.app.Application;

public class MainApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
