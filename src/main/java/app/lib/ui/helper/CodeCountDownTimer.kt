/*
 * Runs a sixty-second countdown on an optional TextView, ticking each second: the view stays
 * disabled showing seconds left, then is re-enabled with its prompt text.
 */
package app.lib.ui.helper

import android.os.CountDownTimer
import android.widget.TextView
import com.galravex.lib.util.ProxyUtils

class CodeCountDownTimer(val view: TextView?) : CountDownTimer(60000, 1000) {
    override fun onFinish() {
        view?.apply {
            setTextColor(resources.getColor(ProxyUtils.getColor(context,"color_717070")))
            isEnabled = true
            text = context.getString(ProxyUtils.getString(context,"get_code"))
        }
    }

    override fun onTick(millisUntilFinished: Long) {
        view?.apply {
            setTextColor(resources.getColor(ProxyUtils.getColor(context,"color_717070")))
            isEnabled = false
            // Integer division truncates, so 59500 ms left shows 59.
            text = context.getString(ProxyUtils.getString(context,"second"), (millisUntilFinished / 1000).toString())
        }
    }
}
