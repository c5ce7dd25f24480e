/*
 * Wraps a two-button message dialog whose layout and view IDs are resolved by name at runtime, and
 * lets callers set its title, message, gravity, button labels and cancelability. The constructor
 * inflates the view, creates the dialog and registers itself as the click listener for both
 * buttons. Pressing either button dismisses the dialog, then reports which one was pressed to
 * dialogHolderCallback.
 */
package com.galravex.security.view

import android.app.Activity
import android.app.Dialog
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galravex.lib.util.ProxyUtils
import com.galravex.security.R
import lib.ui.dialog.util.DialogUtil

class BaseDialogHolder(context: Activity) : View.OnClickListener {
    /**
     * show and dismiss return early while this is null, destroyed or finishing.
     */
    var currentActivity: Activity? = null

    var dialog: Dialog? = null

    private var titleTv: TextView? = null

    private var dialogContentText: TextView? = null

    private var tvOk: TextView? = null

    private var tvCancel: TextView? = null

    init {
        currentActivity = context
        val view: View =
            LayoutInflater.from(context)
                .inflate(
                    ProxyUtils.getLayout(
                        currentActivity,
                        "security_dialog_basic_info"
                    ), null
                )
        dialog = DialogUtil.createDialog(context, view)
        titleTv = view.findViewById(ProxyUtils.getControl(currentActivity, "titleTv"))
        dialogContentText = view.findViewById(ProxyUtils.getControl(currentActivity, "tv_msg"))
        // Lets long messages scroll inside the text view.
        dialogContentText?.movementMethod = ScrollingMovementMethod.getInstance()
        tvOk = view.findViewById(ProxyUtils.getControl(currentActivity, "tv_ok"))
        tvOk?.setOnClickListener(this)
        tvCancel = view.findViewById(ProxyUtils.getControl(currentActivity, "tv_cancel"))
        tvCancel?.setOnClickListener(this)
    }

    fun show(dialogContentStr: String,titleStr:String = "提示") {
        // The text is only filled in when the activity is still alive.
        if (currentActivity == null || currentActivity!!.isDestroyed || currentActivity!!.isFinishing) return
        dialogContentText?.text = dialogContentStr
        titleTv?.text = titleStr
        // A second show call on a visible dialog only replaces its text.
        if (dialog != null && !dialog!!.isShowing) {
            dialog!!.show()
        }
    }

    fun dismiss() {
        // If the activity is finishing, dismissal is skipped and the dialog stays marked as
        // showing.
        if (currentActivity == null || currentActivity!!.isDestroyed || currentActivity!!.isFinishing) return
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }


    interface DialogHolderCallback {
        fun onHandleCallback(isOkBtn: Boolean)
    }

    var dialogHolderCallback: DialogHolderCallback? = null
    override fun onClick(v: View?) {
        val id = v?.id
        // Dismisses first, then reports true for OK and false for cancel; other views are ignored.
        if (id == R.id.tv_ok) {
            dismiss()
            dialogHolderCallback?.onHandleCallback(true)
        } else if (id == R.id.tv_cancel) {
            dismiss()
            dialogHolderCallback?.onHandleCallback(false)
        }
    }

    /**
     * One flag controls both back-key cancel and outside-touch cancel.
     */
    fun setCanceledOnTouchOutside(cancelable: Boolean) {
        dialog?.setCancelable(cancelable)
        dialog?.setCanceledOnTouchOutside(cancelable)
    }

    /**
     * 设置内容文本对齐方式
     */
    fun setContentMsgGravity(gravity: Int) {
        dialogContentText?.gravity = gravity
    }

    /**
     * Both labels are always set together.
     */
    fun setOKButtonDesc(okButtonDesc: String, cancelButtonDesc: String) {
        tvOk?.text = okButtonDesc
        tvCancel?.text = cancelButtonDesc
    }

}
