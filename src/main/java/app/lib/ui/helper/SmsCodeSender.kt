/*
 * Checks a phone number, sends an SMS code request and, on success, starts the resend countdown on
 * the tapped TextView; it also offers a half-second click throttle. The throttle keeps one
 * timestamp in this object, so every view using it shares the same window.
 */
package app.lib.ui.helper

import android.view.View
import android.widget.TextView
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import xqg.xqh.xqg.request.SendSmsRequest
import java.util.regex.Pattern

object SmsCodeSender {
    private var lastClickTime = 0L

    fun sendSmsCode(textView: TextView?, phone: String) {
        fun showToast(msg: String) {
            textView?.context?.apply {
                GMToastUtils.show(msg)
            }
        }

        // Accepts exactly eleven digits starting with 1, such as 1 followed by ten digits; spaces
        // or a leading plus sign fail the match.
        val phonePattern = Pattern.compile("^(1[0-9])\\d{9}$")
        if (!phonePattern.matcher(phone).matches()) {
            textView?.let { showToast(it.context.getString(ProxyUtils.getString(it.context,"please_input_phone_number"))) }
            return
        }

        // 发送验证码
        SendSmsRequest().apply {
            textView?.context.apply {
                this.let {

                    setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
                        // Only a successful response starts the countdown, which disables the view
                        // for sixty seconds.
                        override fun onRequestSuccess(o: ResponseBean<Any>?) {
                            val bean = o as ResponseBean<*>
                            GMToastUtils.show(ProxyUtils.getString(it,"code_send_success"))
                            CodeCountDownTimer(textView).start()
                        }

                        override fun onRequestDefeat(data: ResponseBean<*>?) {
                            textView?.context?.apply {
                                // A null response or a missing message shows an empty toast text.
                                data?.msg.orEmpty().apply { GMToastUtils.show(this) }
                            }
                        }
                    })
                }
            }
            sendGetRequest(mutableMapOf<String, Any>("phone" to phone))
        }
    }

    fun View.setThrottledClickListener(block: () -> Unit) {
        setOnClickListener {
            onThrottledClick(block, it)
        }
    }

    fun onThrottledClick(block: () -> Unit, view: View) {
        // 当前时间
        val currentTime = System.currentTimeMillis()
        // 计算时间差
        val clickInterval = currentTime - lastClickTime
        // 判断是否大于间隔时间
        if (clickInterval > 500) {
            // The timestamp moves only on accepted clicks: after one at 0 ms, a click at 400 ms is
            // dropped and one at 800 ms runs.
            lastClickTime = currentTime
            block()
        }
    }
}
