package sdk.pay.common.web

import android.webkit.WebView
import android.webkit.WebViewClient
import com.galravex.pay.wechat.WechatPayWebActivity

/**
 * Hands every link of the pay page to the activity, which opens the pay apps or loads the link.
 */
class PayWebViewClient(private val activity: WechatPayWebActivity) : WebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        activity.handleUrlLoading(view, url)
        return true
    }
}
