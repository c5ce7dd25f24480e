package app.telribex.support

import android.app.Activity
import com.galravex.telribex.bean.SDKLoginResultBean

/**
 * Process-wide mutable session state; each string starts empty until assigned.
 */
object SdkContext {
    var gameId = ""
    @JvmField
    var appId = ""
    var appKey = ""
    var userId = ""
    var token = ""
    var channelJwt: String? = null
    var sessionId = ""
    var currentActivity: Activity? = null
    @JvmField
    var loginResult: SDKLoginResultBean? = null
    var extraInfo: String = ""

    val logTag get() = "SDKTelriBex"
}
