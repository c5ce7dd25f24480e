package sdk.pay.core.huabei

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.galravex.lib.util.ProxyUtils
import com.galravex.pay.GMPayManager
import com.galravex.pay.callback.PayCallback

/**
 * Alipay and Huabei (instalment) payments through the Alipay SDK's PayTask; the order string comes
 * from the server. The result goes to the game through GMPayManager and to the pay screen.
 */
class HuabeiPayHelper private constructor() {

    fun pay(activity: Activity, order: String, payType: Int, orderId: String) {
        // PayTask blocks until the payment ends, so it runs off the main thread.
        Thread {
            val result = PayTask(activity).payV2(order, true)
            activity.runOnUiThread {
                if (result["resultStatus"] == "9000") {
                    GMPayManager.paySuccessCallback(payType, orderId)
                    callback?.payResultSuccess()
                } else {
                    val memo = result["memo"]
                    GMPayManager.payErrorCallback(
                        if (memo.isNullOrEmpty()) activity.getString(ProxyUtils.getString(activity, "xqhy_pay_fail")) else memo
                    )
                    callback?.payResultError()
                }
            }
        }.start()
    }

    companion object {
        var callback: PayCallback? = null
        private val INSTANCE = HuabeiPayHelper()

        @JvmStatic
        fun getInstance(): HuabeiPayHelper = INSTANCE
    }
}
