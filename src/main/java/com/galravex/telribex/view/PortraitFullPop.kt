package com.galravex.telribex.view

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.PopupWindow
import com.galravex.telribex.SDKTelriBexManager

/**
 * A full-screen web page in portrait over the game; the back key closes it and the game's
 * orientation comes back.
 */
class PortraitFullPop(activity: Activity) {
    private val webView = WebView(activity)
    private val popup = PopupWindow(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)

    fun showPopWindow(activity: Activity, url: String) {
        val orientation = activity.requestedOrientation
        popup.setOnDismissListener { activity.requestedOrientation = orientation }
        SDKTelriBexManager.setScreenOrientation(0, activity)
        webView.loadUrl(url)
        popup.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
    }

    fun dismissPopWindow() {
        popup.dismiss()
    }
}
