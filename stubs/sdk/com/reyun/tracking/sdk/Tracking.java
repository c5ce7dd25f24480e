/*
 * STAND-IN: Reyun tracking SDK (ad attribution service), not the real one. It sends nothing: it
 * logs each call and keeps it in calls, newest last, so that a run shows what the SDK was given.
 */
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Tracking {
    public static final List<String> calls = new CopyOnWriteArrayList<>();
    public static boolean debugMode;

    private Tracking() {
    }

    private static void record(String call) {
        calls.add(call);
        Log.i("Tracking", call);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void initWithKeyAndChannelId(Application application, InitParameters parameters) {
        record("init(" + parameters.appKey + ", " + parameters.channelId + ")");
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("register(" + accountId + ")");
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("login(" + accountId + ")");
    }

    public static void setOrder(String orderId, String currencyType, float currencyAmount) {
        record("order(" + orderId + ", " + currencyType + ", " + currencyAmount + ")");
    }

    public static void setEvent(String eventName, Map<String, ?> extra) {
        record("event(" + eventName + ", " + extra + ")");
    }

    public static void exitSdk() {
        record("exit()");
    }
}
