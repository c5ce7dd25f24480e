package com.galravex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.lib.util.GMToastUtils;
import com.galravex.login.bean.ChangePhoneBean;
import com.galravex.login.bean.LoginBean;
import com.galravex.login.callback.IClickAccountLogOffCallback;
import com.galravex.login.callback.IExitGameRequestLogOffCallback;
import com.galravex.login.callback.ILoginResultCallback;
import com.galravex.login.view.AccountActivity;
import com.galravex.login.view.AutoLoginActivity;
import com.galravex.login.view.LogOutPutActivity;
import com.galravex.login.view.MoreActivity;
import com.galravex.login.view.UserAgreementActivity;
import com.galravex.security.SDKSecurityManager;
import com.netease.nis.quicklogin.QuickLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录入口: the game starts the login here and hears its results through ILoginResultCallback.
 */
public class SDKLoginManager {

    /** 一键登录 */
    public static QuickLogin quickLogin;
    /** a box token waiting to be matched by the next token check */
    public static String clipboardToken;
    public static boolean isBox;
    /** the device id the login requests send as sm_device_id */
    public static String SMDeviceID;
    /** user_cancel of the last login: 1 while the account is in log-off */
    public static Integer accountLogOffing = 0;
    /** the game's answer to a log-off check: -1 failed, 0 may log off, 1 open trades, 2 large top-ups */
    public static int logOffCode = -1;
    /** the game is in play */
    public static boolean isPlaying;
    public static IClickAccountLogOffCallback clickAccountLogOffCallback;
    public static IExitGameRequestLogOffCallback exitGameRequestLogOffCallback;
    /** the More screen waiting for a log-off check */
    public static Activity currentMoreActivity;
    /** what the login module told the game, for the log viewer */
    public static final List<String> logList = new ArrayList<>();

    private static ILoginResultCallback loginCallback;

    /**
     * Opens the login: a stored valid token logs in without a page, else one-click or the password
     * page.
     */
    public static void login(Activity activity, ILoginResultCallback callback) {
        loginCallback = callback;
        if (SMDeviceID == null || SMDeviceID.isEmpty()) {
            SMDeviceID = SDKSecurityManager.INSTANCE.getSMDeviceID();
        }
        // the stored token goes out with the token check
        String token = prefs(activity).getString("X-Token", "");
        if (!token.isEmpty()) {
            HttpRequestHelper.addHeader("X-Token", token);
        }
        activity.startActivity(new Intent(activity, AutoLoginActivity.class));
    }

    /** 账号中心: the logged-in account, its phone, password, real name and more settings. */
    public static void showAccountCenter(Activity activity) {
        // 登录权限为1才可以打开
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show("权限不足");
            return;
        }
        activity.startActivity(new Intent(activity, AccountActivity.class));
    }

    /** 用户协议: the user, privacy, children's privacy and third-party sharing pages. */
    public static void showUserAgreement(Activity activity) {
        activity.startActivity(new Intent(activity, UserAgreementActivity.class));
    }

    /** 日志: what the login module told the game (logList). */
    public static void showLog(Activity activity) {
        activity.startActivity(new Intent(activity, LogOutPutActivity.class));
    }

    /**
     * The game's answer to clickAccountLogOff (a logOffCode value); the More screen waiting for it
     * goes on with the log-off.
     */
    public static void setAccountLogOffCheck(int code) {
        logOffCode = code;
        log("log-off check code=" + code);
        if (currentMoreActivity instanceof MoreActivity && !currentMoreActivity.isFinishing()) {
            ((MoreActivity) currentMoreActivity).checkAccountLogOff();
        }
    }

    /** 退出登录: forgets the stored session. */
    public static void logout() {
        prefs(SDKContextHolder.getContext()).edit().clear().commit();
        HttpRequestHelper.removeHeader("X-Token");
        log("logout");
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }

    public static String getSMDeviceID() {
        return SMDeviceID;
    }

    public static Integer getAccountLogOffing() {
        return accountLogOffing;
    }

    public static void setAccountLogOffing(Integer logOffing) {
        accountLogOffing = logOffing;
    }

    public static void callbackLoginSuccess(LoginBean bean) {
        log("login success uid=" + (bean == null ? null : bean.getUid()));
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(bean);
        }
    }

    public static void callbackLoginDefeat(int code, String msg) {
        log("login defeat code=" + code + " msg=" + msg);
        if (loginCallback != null) {
            loginCallback.onLoginDefeat(code, msg);
        }
    }

    public static void callbackChangeSuccess(ChangePhoneBean bean) {
        log("change success uid=" + (bean == null ? null : bean.getUid()));
        if (loginCallback != null) {
            loginCallback.onChangeSuccess(bean);
        }
    }

    public static void callbackChangeError(int code, String msg) {
        log("change error code=" + code + " msg=" + msg);
        if (loginCallback != null) {
            loginCallback.onChangeError(code, msg);
        }
    }

    public static void callbackSetSuccess(int code, String msg) {
        log("set success code=" + code + " msg=" + msg);
        if (loginCallback != null) {
            loginCallback.onSetSuccess(code, msg);
        }
    }

    private static void log(String line) {
        logList.add(line);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE);
    }
}
