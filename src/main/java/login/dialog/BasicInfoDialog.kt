/*
 * Builds a confirm/cancel dialog from a layout found by name, fills in its title and message, and
 * reports which button closed it. The constructor inflates the layout, wraps it in a dialog and
 * routes both buttons to onClick. showDialog then sets the texts and shows the dialog. A tap
 * dismisses the dialog first and then passes true for OK or false for cancel to callback. Set
 * callback before showing, or a tap only closes the dialog.
 */
package login.dialog

import android.app.Activity
import android.app.Dialog
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.lib.ui.helper.CustomDialogFactory
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.R

class BasicInfoDialog(context: Activity) : View.OnClickListener {

    /**
     * Nullable, so show and dismiss can both return early when there is no live activity to attach
     * the window to.
     */
    private var activity: Activity? = context
    private var dialog: Dialog? = null
    private var titleView: TextView? = null
    private var contentView: TextView? = null
    private var okButton: TextView? = null
    private var cancelButton: TextView? = null
    var callback: Callback? = null

    companion object {
        @JvmStatic
        fun showDialog(dialog: BasicInfoDialog, dialogContentStr: String, titleStr: String = "提示") {
            // For a destroyed or finishing activity the whole call is skipped, so neither text is
            // updated.
            if (dialog.activity == null || dialog.activity!!.isDestroyed || dialog.activity!!.isFinishing) {
                return
            }
            dialog.contentView?.text = dialogContentStr
            dialog.titleView?.text = titleStr
            dialog.dialog.let {
                // The isShowing check means a repeated call only updates the texts of a dialog
                // that is already visible.
                if (it != null && !it.isShowing) {
                    it.show()
                }
            }
        }
    }

    init {
        val inflate =
            LayoutInflater.from(activity).inflate(ProxyUtils.getLayout(activity, "dialog_basic_info"), null)
        dialog = CustomDialogFactory.createDialog(context, inflate)
        titleView = inflate.findViewById(ProxyUtils.getControl(activity, "titleTv"))
        contentView = inflate.findViewById(ProxyUtils.getControl(activity, "tv_msg"))
        // Lets a long message scroll inside its text view.
        contentView?.movementMethod = ScrollingMovementMethod.getInstance()
        //确定按钮
        okButton = inflate.findViewById(ProxyUtils.getControl(activity, "tv_ok"))
        okButton?.setOnClickListener(this)
        //取消按钮
        cancelButton = inflate.findViewById(ProxyUtils.getControl(activity, "tv_cancel"))
        cancelButton?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_ok -> {
                // The dialog is closed first, and only then does the callback learn which button
                // was tapped.
                dismissDialog()
                if (callback != null) {
                    callback?.onHandleCallback(true)
                }
            }
            R.id.tv_cancel -> {
                dismissDialog()
                if (callback != null) {
                    callback?.onHandleCallback(false)
                }
            }
        }
    }

    private fun dismissDialog() {
        // Same liveness guard as showDialog. When it fails, the dialog is left open, but onClick
        // still invokes the callback.
        if (activity == null || activity!!.isDestroyed || activity!!.isFinishing) {
            return
        }
        dialog.let {
            it ?: return
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


    interface Callback {
        /**
         * @param isOkBtn true: Ok  false: Cancel
         */
        fun onHandleCallback(isOkBtn: Boolean)
    }

}
