package com.galravex.telribex.view

import android.content.Context
import android.widget.ProgressBar
import app.telribex.support.DialogFactory

/** A loading dialog shown while the cloud phone's credentials are fetched. */
class CPSDKLoadingDialogHolder(context: Context) {
    private val dialog = DialogFactory.createDialog(context, ProgressBar(context))

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
