/*
 * Starts the reporting SDK with the key and channel from HttpConstant, or logs an error and
 * returns without starting it when either value is null or empty.
 */
package thirdparty.tripartite.helper.tiktok

import android.content.Context
import android.util.Log
import com.galravex.lib.network.net.HttpConstant.SDK_JL_CHANNEL
import com.galravex.lib.network.net.HttpConstant.SDK_JL_KEY
import thirdparty.tiktok.report.TikTokSdk

/**
 * 巨量引擎初始化
 */
object TikTokInitializer {
    @JvmStatic
    fun start(context: Context, isDebug: Boolean) {
        // An empty string counts as missing, so init is never called with a blank key or channel.
        if (SDK_JL_KEY.isNullOrEmpty() || SDK_JL_CHANNEL.isNullOrEmpty()) {
            Log.e("SDKConfigure", "巨量AppID或巨量Channel为空,请在配置文件添加")
            return
        }
        TikTokSdk.init(context.applicationContext, SDK_JL_KEY, SDK_JL_CHANNEL, isDebug)
    }
}
