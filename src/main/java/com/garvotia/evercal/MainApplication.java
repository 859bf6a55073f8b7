/*
 * Starts Fabric with the Crashlytics kit when the application process is created. It then attaches
 * a fixed user email and user name to crash reports.
 */
package com.garvotia.evercal;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MainApplication
extends Application {
    public static boolean PRODUCTION = true;

    @Override public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        Crashlytics.setUserEmail("user@mail.example");
        Crashlytics.setUserName("sampleuser");
    }
}
