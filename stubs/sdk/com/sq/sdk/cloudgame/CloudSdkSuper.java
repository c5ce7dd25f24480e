/* STAND-IN: the cloud game SDK's application hook; keeps the application. */
package com.sq.sdk.cloudgame;

import android.app.Application;

public class CloudSdkSuper {
    public static Application application;

    public static void onAppCreate(Application app, boolean multiProcess) {
        application = app;
    }
}
