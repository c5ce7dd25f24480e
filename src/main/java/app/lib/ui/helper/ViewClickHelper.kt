/*
 * Throttles clicks through one shared timestamp, attaches a single listener to every view of a
 * ConstraintLayout Group, and requests an SMS code by user id. Its throttle state is separate from
 * the one in SmsCodeSender, so the two do not block each other. A successful code request starts
 * the sixty-second countdown on the given TextView, and a failure shows the server message.
 */
package app.lib.ui.helper

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import xqg.xqh.xqg.request.SendSmsInIdRequest

object ViewClickHelper {
    private var lastClickTime = 0L

    fun setThrottledClickListener(view: View, block: () -> Unit) {
        view.setOnClickListener {
            onThrottledClick( block, it)
        }
    }

    private fun onThrottledClick(block: () -> Unit, view: View) {
        // 当前时间
        val currentTime = System.currentTimeMillis()
        // 计算时间差
        val clickInterval = currentTime - lastClickTime
        // 判断是否大于间隔时间
        if (clickInterval > 500) {
            // The half-second window is measured from the last accepted click; rejected clicks do
            // not extend it.
            lastClickTime = currentTime
            block()
        }
    }

    fun setGroupClickListener(group: Group, listener: View.OnClickListener) {
        // Ids are looked up from the group's root view, so the referenced views must be attached
        // in that same hierarchy.
        group.referencedIds.map { group.rootView.findViewById<View>(it) }
            .forEach { it.setOnClickListener(listener) }
    }

    fun Activity.showToast(msg: String) {
        // The receiving activity is not used; the toast goes through the shared toast helper.
        GMToastUtils.show(msg)
    }

    fun sendCodeByUid(textView: TextView?, uid: String) {
        // 发送验证码
        SendSmsInIdRequest().apply {
            textView?.context.apply {
                this.let {

                    setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
                        override fun onRequestSuccess(o: ResponseBean<Any>?) {
                            val bean = o as ResponseBean<*>
                            GMToastUtils.show(ProxyUtils.getString(textView?.context, "code_send_success"))
                            CodeCountDownTimer(textView).start()
                        }

                        override fun onRequestDefeat(data: ResponseBean<*>?) {
                            textView?.context?.apply {
                                data?.msg.orEmpty().apply { GMToastUtils.show(this) }
                            }
                        }
                    })
                }
            }
            // The uid goes out as the uid parameter of a GET request.
            sendGetRequest(mutableMapOf<String, Any>("uid" to uid))
        }
    }
}
