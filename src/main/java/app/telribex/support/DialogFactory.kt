/*
 * Builds a dialog from compiled style resources that does not close on outside touches and is
 * sized to wrap its content in both directions.
 */
package app.telribex.support

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.galravex.telribex.R

object DialogFactory {
    fun createDialog(
        context: Context,
        view: View,
        gravity: Int = Gravity.CENTER
    ): Dialog {
        return Dialog(context, R.style.cpSDKCustomDialog).apply {
            setContentView(view)
            // Assumes the dialog already has a window; gravity defaults to centre, but callers may
            // pin it, for example to the bottom.
            window!!.apply {
                setGravity(gravity)
                setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setWindowAnimations(R.style.cpBasicDialogAnim)
            }
            setCanceledOnTouchOutside(false)
        }
    }
}
