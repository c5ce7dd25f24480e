/*
 * Holds the SDK's monitoring state in static fields and starts it in two phases. preInit records
 * the start time, installs the Java, native and ANR crash handlers, and attaches the URL listener
 * to the SDK's own HTTP client. init then applies the network-analysis flag, the sampling rate and
 * the crash flag, and starts token retrieval when either feature is allowed. ReportDataManager
 * reads these statuses to decide whether to store, send or drop events, and exit returns them to
 * UNKNOWN.
 */
package com.galravex.apm;

import android.util.Log;

import com.galravex.apm.bean.ApmOptions;
import com.galravex.apm.crash.xcrash.XCrash;
import com.galravex.apm.network.OKHttpListener;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.network.net.HttpRequestHelper;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import okhttp3.EventListener;

import apm.sdk.core.common.ApmLogger;
import apm.internal.core.common.CrashStatus;
import apm.internal.core.common.InitStatus;
import apm.internal.core.common.NetStatus;
import apm.internal.core.monitor.crash.AnrHandler;
import apm.internal.core.monitor.crash.CrashCallback;
import apm.internal.core.monitor.crash.CrashHelper;
import apm.internal.core.report.ReportFilter;
import apm.internal.core.report.UrlHttpListenerFactory;

public class ApmManager {
    private static CrashStatus mCrashStatus;
    private static InitStatus mInitStatus;

    /**
     * Set by preInit. ReportDataManager subtracts it from the current time to get use_time, so it
     * stays 0 until preInit runs.
     */
    private static long mStartSDKTime;
    private static NetStatus mNetStatus;
    private static ApmOptions mApmOptions;

    static {
        mInitStatus = InitStatus.UNKNOWN;
        mNetStatus = NetStatus.UNKNOWN;
        mCrashStatus = CrashStatus.UNKNOWN;
    }

    public static CrashStatus crashStatus() {
        return mCrashStatus;
    }

    /**
     * Stops the battery listener, turns sampling off and resets the three statuses so that a later
     * init runs again. The start time and the options are kept.
     */
    public static void exit() {
        DeviceInfoConstant.unRegisterBatteryUtil();
        ReportDataManager.get().release();
        ReportFilter.Holder.INSTANCE.reportEnabled = false;
        mInitStatus = InitStatus.UNKNOWN;
        mNetStatus = NetStatus.UNKNOWN;
        mCrashStatus = CrashStatus.UNKNOWN;
    }

    public static ApmOptions getApmOptions() {
        return mApmOptions;
    }

    public static EventListener.Factory getOkHttpListener() {
        return OKHttpListener.get();
    }

    public static long getStartSDKTime() {
        return mStartSDKTime;
    }

    /**
     * Builds a new factory on each call, unlike getOkHttpListener, which returns whatever
     * OKHttpListener.get supplies.
     */
    public static com.mitenia.EventListener.Factory getURLHttpListener() {
        return new UrlHttpListenerFactory();
    }

    /**
     * n and c equal to 1 grant network and crash analysis, and r is the sampling percentage for
     * network reports. The method returns early only once setInitStatus has set DONE; it never
     * sets that status itself.
     */
    public static void init(int n, int r, int c) {
        ApmLogger.log("n=" + n + ",r=" + r + ",c=" + c);
        if (mInitStatus == InitStatus.DONE) {
            return;
        }
        if (n == 1) {
            mNetStatus = NetStatus.HAS_PERMISSION;
            ReportFilter reportFilter = ReportFilter.Holder.INSTANCE;
            try {
                SecureRandom sha1prng = SecureRandom.getInstance("SHA1PRNG");

                // enable reporting when a roll of 1..100 falls within the rate r
                int rd = sha1prng.nextInt(100) + 1;
                ApmLogger.log("rd=" + rd);
                // For r = 30, rolls 1 to 30 enable reporting, about 30 percent of runs. An r of 0
                // or less never enables it, and 100 or more always does. The flag is only set to
                // true here, so a true left from an earlier call stays.
                if (rd <= r) {
                    reportFilter.reportEnabled = true;
                }
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }
        } else {
            mNetStatus = NetStatus.NO_PERMISSION;
            // Without network permission, events already stored in the database are discarded
            // rather than sent later.
            ReportDataManager.get().deleteAllDataForDB();
            Log.e("SDKConfigure", "网络分析没有权限，请联系运营获取权限");
        }
        if (c == 1) {
            mCrashStatus = CrashStatus.HAS_PERMISSION;
        } else {
            mCrashStatus = CrashStatus.NO_PERMISSION;
            Log.e("SDKConfigure", "崩溃分析没有权限，请联系运营获取权限");
        }

        // The battery listener and the token request start only if at least one feature is
        // allowed.
        if (n == 1 || c == 1) {
            DeviceInfoConstant.initBatteryUtil(SDKContextHolder.getApplicationContext());
            ReportDataManager.get().startStsTokenRequest();
        }
    }

    public static InitStatus initStatus() {
        return mInitStatus;
    }

    public static NetStatus netStatus() {
        return mNetStatus;
    }

    public static void preInit() {
        mStartSDKTime = System.currentTimeMillis();
        DeviceInfoConstant.initCPUUtil();
        CrashHelper crashHelper = CrashHelper.INSTANCE;
        XCrash.InitParameters opts = new XCrash.InitParameters();
        CrashCallback crashCallback = new CrashCallback();

        opts.enableJavaCrashHandler = true;
        opts.javaCallback = crashCallback;
        // Each crash type keeps at most 10 log files, and rethrowing and all-thread dumps are off
        // for every type.
        opts.javaLogCountMax = 10;
        opts.javaDumpAllThreadsCountMax = 10;
        opts.javaRethrow = false;
        opts.javaDumpAllThreads = false;
        opts.enableNativeCrashHandler = true;
        opts.nativeCallback = crashCallback;
        opts.nativeLogCountMax = 10;
        opts.nativeDumpAllThreadsCountMax = 10;
        opts.nativeRethrow = false;
        opts.nativeDumpAllThreads = false;
        opts.enableAnrHandler = true;
        // ANR events reach both the AnrHandler fast callback and the shared CrashCallback.
        opts.anrFastCallback = new AnrHandler();
        opts.anrCallback = crashCallback;
        opts.anrLogCountMax = 10;
        opts.anrRethrow = false;
        opts.anrDumpAllThreads = false;
        opts.logFileMaintainDelayMs = 1000;

        // crash logs go to external storage, falling back to internal storage
        File dir = SDKContextHolder.getApplicationContext().getExternalFilesDir("crash");
        if (dir == null) {
            dir = SDKContextHolder.getApplicationContext().getFilesDir();
        }

        opts.logDir = dir.getAbsolutePath();
        opts.appVersion = GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext());
        XCrash.init(SDKContextHolder.getApplicationContext(), opts);
        // the SDK's own client reports its calls from here on
        HttpRequestHelper.mHttpClient.setEventListenerFactory(getURLHttpListener());
    }

    public static void setApmOptions(ApmOptions apmOptions) {
        mApmOptions = apmOptions;
    }

    public static void setInitStatus(InitStatus initStatus) {
        mInitStatus = initStatus;
    }

    public static void setLogEnable(boolean enable) {
        ApmLogger.enabled = enable;
    }

    private ApmManager() {
    }
}
