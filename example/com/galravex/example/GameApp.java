package com.galravex.example;

import android.app.Application;

import com.galravex.apm.ApmManager;
import com.galravex.lib.SDKContextHolder;
import com.galravex.telribex.SDKTelriBexManager;

/** The example game's Application: crash capture and the cloud phone SDK hook in here. */
public class GameApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // crash capture from the start; it needs the SDK's context
        SDKContextHolder.setContext(this);
        ApmManager.preInit();
        SDKTelriBexManager.INSTANCE.initInApplication(this);
    }
}
