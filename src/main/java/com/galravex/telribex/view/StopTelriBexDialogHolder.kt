/*
 * Uses the same cp_dialog_confirm layout as the restart dialog, but with the stop message. The
 * callback field is read when OK is clicked, so setting it any time before then works; without
 * one, OK only closes the dialog.
 */
package com.galravex.telribex.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import app.telribex.support.DialogFactory
import com.galravex.telribex.R

/** Asks before leaving the cloud phone for the game; OK closes the dialog and runs the callback. */
class StopTelriBexDialogHolder(context: Context) {
    private var callback: DialogHolderClickCallback? = null
    private val view = LayoutInflater.from(context).inflate(R.layout.cp_dialog_confirm, null)
    private val dialog = DialogFactory.createDialog(context, view)

    init {
        // If the layout lacks one of these ids, ?. leaves that part unset instead of throwing.
        view.findViewById<TextView>(R.id.cpDialogMsg)?.setText(R.string.cp_stop_telribex_tips)
        // Cancel closes the dialog without the callback.
        view.findViewById<View>(R.id.cpDialogCancel)?.setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.cpDialogOk)?.setOnClickListener {
            dialog.dismiss()
            callback?.onHandleClick()
        }
    }

    fun setDialogHolderClickCallback(callback: DialogHolderClickCallback) {
        this.callback = callback
    }

    fun show() = dialog.show()

    interface DialogHolderClickCallback {
        fun onHandleClick()
    }
}
