package com.galravex.example;

import android.app.Application;

import com.galravex.telribex.SDKTelriBexManager;

/** The example game's Application: the cloud phone SDK hooks in here. */
public class GameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKTelriBexManager.INSTANCE.initInApplication(this);
    }
}
