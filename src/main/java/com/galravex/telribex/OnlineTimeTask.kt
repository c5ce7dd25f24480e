package com.galravex.telribex

import android.app.Activity
import android.content.Context
import com.galravex.telribex.bean.SDKLoginResultBean
import java.util.TimerTask

/**
 * Each timer run adds one period to the online minutes, stores them and checks them with the
 * server again.
 */
class OnlineTimeTask(
    private val gameActivity: Activity,
    private val loginResultBean: SDKLoginResultBean
) : TimerTask() {
    override fun run() {
        val minutes = SDKTelriBexManager.onlineTime + SDKTelriBexManager.ONLINE_TIME_PERIOD
        gameActivity.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE).edit().putInt("KEY_SDK_ONLINE_TIME", minutes).commit()
        SDKTelriBexManager.checkSDKOnlineTime(gameActivity, loginResultBean)
    }
}
