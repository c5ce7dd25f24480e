/*
 * d, e and sdkLog only print to logcat, at debug, error and info level. writeLog adds a
 * timestamped line to the app's private files directory and does nothing before the SDK has an
 * application context.
 */
package com.galravex.lib.util.log

import android.util.Log
import com.galravex.lib.SDKContextHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The SDK's log: logcat under one tag, and writeLog also appends the line to files/gm_sdk_log.txt.
 */
object GMLogUtils {
    private const val TAG = "GMSDK"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun sdkLog(msg: String) {
        Log.i(TAG, msg)
    }

    fun writeLog(msg: String) {
        val context = SDKContextHolder.getApplicationContext() ?: return
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        // A failed write is only reported to logcat, so writeLog does not throw on it.
        try {
            File(context.filesDir, "gm_sdk_log.txt").appendText("$time $msg\n")
        } catch (e: Exception) {
            Log.e(TAG, "writeLog: " + e.message)
        }
    }
}
