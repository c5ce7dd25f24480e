/*
 * STAND-IN: the Yidun one-click login SDK (a sign-in service), not the real one. It reads the
 * device's phone state: a ready SIM, mobile data on and a line number let the prefetch succeed;
 * onePass shows a plain authorisation page (AuthPageActivity) whose button gives the tokens and
 * whose back key cancels. The access token carries the line number for the server stand-in.
 */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {
    private static QuickLogin instance;

    private final Context context;
    private final String businessId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean debugMode;
    UnifyUiConfig uiConfig;
    /** the line number found by the last successful prefetch */
    String mobile;
    QuickLoginTokenListener tokenListener;

    private QuickLogin(Context context, String businessId) {
        this.context = context.getApplicationContext();
        this.businessId = businessId;
    }

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null || !instance.businessId.equals(businessId)) {
            instance = new QuickLogin(context, businessId);
        }
        return instance;
    }

    static QuickLogin current() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.uiConfig = config;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        final String ydToken = token();
        String number = null;
        String error;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
                error = "no SIM card ready";
            } else if (!tm.isDataEnabled()) {
                error = "mobile data is off";
            } else {
                number = tm.getLine1Number();
                error = number == null || number.isEmpty() ? "line number unknown" : null;
            }
        } catch (SecurityException e) {
            error = "no permission to read the phone state";
        }
        final String msg = error;
        final String found = number == null ? null : number.replaceAll("^\\+?86", "");
        main.post(() -> {
            if (msg != null) {
                listener.onGetMobileNumberError(ydToken, msg);
            } else {
                mobile = found;
                listener.onGetMobileNumberSuccess(ydToken, found.substring(0, 3) + "****" + found.substring(found.length() - 4));
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        if (mobile == null) {
            main.post(() -> listener.onGetTokenError(token(), "prefetch the mobile number first"));
            return;
        }
        tokenListener = listener;
        context.startActivity(new Intent(context, AuthPageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Called by the authorisation page: login pressed (true) or left (false). */
    void finishAuth(boolean confirmed) {
        QuickLoginTokenListener listener = tokenListener;
        tokenListener = null;
        if (listener == null) {
            return;
        }
        if (confirmed) {
            listener.onGetTokenSuccess(token(), "ydat_" + mobile);
        } else {
            listener.onCancelGetToken();
        }
    }

    private String token() {
        return businessId + "-" + UUID.randomUUID();
    }
}
