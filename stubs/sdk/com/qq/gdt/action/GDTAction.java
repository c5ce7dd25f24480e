/*
 * STAND-IN: Tencent GDT user-action SDK (ad attribution service), not the real one. It sends
 * nothing: it logs each call and keeps it in calls, newest last, so that a run shows what the
 * SDK was given.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GDTAction {
    /** Every call to this SDK (GDTAction and ActionUtils), newest last. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private GDTAction() {
    }

    static void record(String call) {
        calls.add(call);
        Log.i("GDTAction", call);
    }

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        record("init(" + userActionSetId + ", " + appSecretKey + ")");
    }

    public static void logAction(String actionType) {
        record("logAction(" + actionType + ")");
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        record("logAction(" + actionType + ", " + actionParam + ")");
    }
}
