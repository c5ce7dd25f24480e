/*
 * STAND-IN: Tencent GDT user-action SDK's standard actions (ad attribution service), not the real
 * one. Each call is logged and kept in GDTAction.calls; nothing is sent.
 */
package com.qq.gdt.action;

public final class ActionUtils {
    private ActionUtils() {
    }

    public static void onRegister(String method, boolean isSuccess) {
        GDTAction.record("onRegister(" + method + ", " + isSuccess + ")");
    }

    public static void onLogin(String method, boolean isSuccess) {
        GDTAction.record("onLogin(" + method + ", " + isSuccess + ")");
    }

    public static void onCreateRole(String roleName) {
        GDTAction.record("onCreateRole(" + roleName + ")");
    }

    public static void onUpdateLevel(int level) {
        GDTAction.record("onUpdateLevel(" + level + ")");
    }

    public static void onCheckout(String type, String name, String id, int num, boolean isVirtual,
                                  String virtualCurrency, String currency, boolean isSuccess) {
        GDTAction.record("onCheckout(" + type + ", " + name + ", " + id + ", " + num + ", " + isVirtual
                + ", " + virtualCurrency + ", " + currency + ", " + isSuccess + ")");
    }

    public static void onPurchase(String type, String name, String id, int num, String channel,
                                  String currency, int value, boolean isSuccess) {
        GDTAction.record("onPurchase(" + type + ", " + name + ", " + id + ", " + num + ", " + channel
                + ", " + currency + ", " + value + ", " + isSuccess + ")");
    }
}
