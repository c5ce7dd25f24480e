/*
 * Holds process-wide mutable SDK state such as ids, keys, the current activity and the login
 * result; @JvmField exposes appId and loginResult to Java as plain fields.
 */
package app.telribex.support

import android.app.Activity
import com.galravex.telribex.bean.SDKLoginResultBean

object SdkContext {
    var gameId = ""
    @JvmField
    var appId = ""
    var appKey = ""
    var packageName = ""
    var channelUid = ""
    var channelJwt: String? = null
    var channelId = ""
    var currentActivity: Activity? = null
    @JvmField
    var loginResult: SDKLoginResultBean? = null
    var extraInfo: String = ""

    val logTag get() = "SDKTelriBex"
}
