/*
 * A popup at the top-end corner of the activity's decor view that shows the logged-in cloud
 * username. The activity passed to the first getInstance backs the single instance until release
 * dismisses it and clears the field; the next getInstance then builds one for the activity it is
 * given.
 */
package com.galravex.telribex.view

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.telribex.support.SdkContext
import com.galravex.telribex.R
import com.galravex.telribex.SDKTelriBexManager

/**
 * The user's cloud phone window over the game (icon and cloud account); one per process until
 * release.
 */
class TelriBexFloatPopup private constructor(private val activity: Activity) {
    private val view = LayoutInflater.from(activity).inflate(R.layout.cp_float_window, null)
    private val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun showUserTelriBexWindow() {
        refreshUserTelriBexPop()
        // The name is refreshed even when the window is already up; showAtLocation runs only when
        // it is not showing.
        if (!popup.isShowing) {
            popup.showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.END, 0, 0)
        }
    }

    fun refreshUserTelriBexPop() {
        view.findViewById<TextView>(R.id.cpFloatUserTv)?.text =
            SDKTelriBexManager.getUnknownStr(SdkContext.loginResult?.username)
    }

    fun release() {
        popup.dismiss()
        instance = null
    }

    companion object {
        private var instance: TelriBexFloatPopup? = null

        /**
         * activity may be null only while an instance exists; otherwise !! throws.
         */
        fun getInstance(activity: Activity?): TelriBexFloatPopup =
            instance ?: TelriBexFloatPopup(activity!!).also { instance = it }
    }
}
