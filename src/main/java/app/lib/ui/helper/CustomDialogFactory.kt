/*
 * Builds a dialog that hosts a given view, using styles looked up by resource name, spanning the
 * full window width with content height.
 */
package app.lib.ui.helper

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.galravex.lib.util.ProxyUtils

object CustomDialogFactory {
    fun createDialog(
        context: Context,
        view: View,
        gravity: Int = Gravity.CENTER
    ): Dialog {
        return Dialog(context, ProxyUtils.getStyle(context, "CustomDialog")).apply {
            setContentView(view)
            window!!.apply {
                setGravity(gravity)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setWindowAnimations(ProxyUtils.getStyle(context, "basicDialogAnim"))
            }
            // Touches outside the dialog leave it open; it stays up until it is dismissed or
            // cancelled another way.
            setCanceledOnTouchOutside(false)
        }
    }
}
