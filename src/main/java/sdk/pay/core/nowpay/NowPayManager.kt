package sdk.pay.core.nowpay

import android.app.Activity
import android.app.Dialog
import com.galravex.pay.GMPayManager
import com.galravex.pay.callback.PayCallback
import nowpay.plugin.NowPayPlugin

/**
 * NowPay (pay ways 5 and 6) through the NowPay plugin; the manager receives the plugin's result
 * and tells the game (GMPayManager) and the pay screen (callback).
 */
class NowPayManager : NowPayPlugin.ResultReceiver {
    var plugin: NowPayPlugin? = null
    var customLoading: Dialog? = null
    var callback: PayCallback? = null
    var payType = 5
    var order = ""

    fun init(activity: Activity) {
        customLoading = Dialog(activity)
        plugin = NowPayPlugin.getInstance().init(activity)
    }

    override fun onPayResult(code: String, msg: String) {
        if (code == NowPayPlugin.PAID) {
            GMPayManager.paySuccessCallback(payType, order)
            callback?.payResultSuccess()
        } else {
            GMPayManager.payErrorCallback(msg)
            callback?.payResultError()
        }
    }
}
