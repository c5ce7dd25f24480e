package com.galravex.security

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.galravex.lib.util.deviceutils.GMSPUtils
import com.galravex.security.view.PermissionDialogActivity
import com.galravex.security.view.PrivacyDialogActivity

/**
 * The privacy steps of the SDK's init: the privacy dialog until consent is stored, then the
 * permission dialog once, then the device id.
 */
object SDKSecurityManager {
    /** the context the SDK was started with, normally the game's activity */
    private var context: Context? = null

    private var smDeviceID = ""

    fun initSecurity(context: Context) {
        this.context = context
        if (GMSPUtils.getInstance(context).getString(SDKSecurityConstant.SP_PRIVACY_KEY, "") == "1") {
            onHandlePrivacyAgree(context)
        } else {
            start(context, PrivacyDialogActivity::class.java)
        }
    }

    /**
     * 同意隐私协议: the permission dialog the first time, afterwards straight on to the device id.
     */
    fun onHandlePrivacyAgree(context: Context) {
        val sp = GMSPUtils.getInstance(context)
        if (sp.getString(SDKSecurityConstant.SP_PERMISSION_KEY, "") == "1") {
            onHandleAfterRequestPermission()
        } else {
            sp.put(SDKSecurityConstant.SP_PERMISSION_KEY, "1")
            start(context, PermissionDialogActivity::class.java)
        }
    }

    /**
     * 拒绝隐私协议: without consent the game can't be entered, so the game's screen that started
     * the SDK is closed.
     */
    fun onHandlePrivacyRefuse() {
        (context as? Activity)?.finish()
    }

    /**
     * The permissions are answered: the device id is read.
     */
    fun onHandleAfterRequestPermission() {
        val resolver = context?.contentResolver ?: return
        smDeviceID = Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID).orEmpty()
    }

    /**
     * The device id the login requests send as sm_device_id; "" until consent is given.
     */
    fun getSMDeviceID(): String = smDeviceID

    private fun start(context: Context, activity: Class<out Activity>) {
        val intent = Intent(context, activity)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
