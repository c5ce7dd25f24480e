/*
 * Shows the invoice helper web page in a WebView with JavaScript turned on; the back icon only
 * finishes the screen.
 */
package com.galravex.login.view

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.ProxyUtils

/**
 * 发票助手: the invoice page at HttpConstant.INVOICE_H5_URL; MoreActivity opens it only with a URL.
 */
class InvoiceHelperActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_invoice_helper"))
        setWindowBg()
        val ivBack: ImageView = findViewById(ProxyUtils.getControl(this, "iv_back"))
        val webView: WebView = findViewById(ProxyUtils.getControl(this, "web_invoice"))
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link clicks and redirects inside this WebView instead of
        // handing them to a browser.
        webView.webViewClient = WebViewClient()
        // The address is a constant read when the page loads; nothing in the intent changes it.
        webView.loadUrl(HttpConstant.INVOICE_H5_URL)
    }
}
