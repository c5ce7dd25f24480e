/*
 * Receives cloud SDK events for a running session and routes them into SDKTelriBexManager. It
 * handles only two kinds of menu clicks. A reboot click opens a confirmation dialog, and
 * restartDevice is called with the phone id given at construction. An exit click stops the session
 * either at once or after a confirmation dialog, depending on the stored check state, and the exit
 * is reported in both cases.
 */
package com.galravex.telribex

import android.content.Context
import android.view.View
import app.telribex.support.CheckStateStore
import app.telribex.support.ClickGuard
import app.telribex.support.SdkContext
import com.sq.sdk.cloudgame.CloudSdk
import com.sq.sdk.cloudgame.ICloudSdkListener
import com.galravex.telribex.view.RestartDeviceDialogHolder
import com.galravex.telribex.view.StopTelriBexDialogHolder

/**
 * Handles reboot and exit menu clicks. Messages go to SDKTelriBexManager.onHandleMessage and
 * payments to the init callback.
 */
class CloudAppListener(private val userPhoneId: String) : ICloudSdkListener {
    override fun onMessage(code: Int, message: String?): Boolean {
        SDKTelriBexManager.onHandleMessage(code, message)
        // The result is false whatever onHandleMessage did, because that method returns nothing.
        return false
    }

    override fun onMenuClick(context: Context, v: View?): Boolean {
        val viewId = v?.id
        // This branch is reached from the SDK's built-in panel button and from the custom
        // restartLayout view in the float menu layout.
        if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_reboot || viewId == R.id.restartLayout) { //重启
            // A rapid repeat click returns false without opening a second dialog.
            if (ClickGuard.checker.isRapidClick()) {
                return false
            }
            val restartDeviceDialogHolder = RestartDeviceDialogHolder(context)
            restartDeviceDialogHolder.setDialogHolderClickCallback(object :
                RestartDeviceDialogHolder.DialogHolderClickCallback {
                override fun onHandleClick() {
                    SDKTelriBexManager.restartDevice(userPhoneId)
                }
            })
            restartDeviceDialogHolder.show()
            // restartDevice runs only if the user confirms in the dialog. The click counts as
            // handled either way.
            return true
        } else if (viewId == R.id.sq_cloudplay_ctrl_panel_btn_exit || viewId == R.id.backGameLayout) { //退出
            if (ClickGuard.checker.isRapidClick()) {
                return false
            }
            // A stored check state of 1 skips confirmation: the session stops at once and the
            // report records "0". Any other value shows the dialog, and the stop and the report
            // happen only on confirm. currentActivity must be non-null here, which init ensures.
            if (CheckStateStore.getCheckState(SdkContext.currentActivity!!) == 1) {
                CloudSdk.getInstance().stop(context)
                SDKTelriBexManager.telriBexBackReport("0")
            } else {
                val stopTelriBexDialogHolder = StopTelriBexDialogHolder(context)
                stopTelriBexDialogHolder.setDialogHolderClickCallback(object :
                    StopTelriBexDialogHolder.DialogHolderClickCallback {
                    override fun onHandleClick() {
                        CloudSdk.getInstance().stop(context)
                        SDKTelriBexManager.telriBexBackReport("二次确认弹窗点击'确定'")
                    }
                })
                stopTelriBexDialogHolder.show()
            }
            return true
        }
        // Clicks on any other view are left unhandled.
        return false
    }

    override fun onPayment(context: Context?, payment: String): Boolean {
        SDKTelriBexManager.telriBexInitCallback?.payment(payment)
        return false
    }
}
