/*
 * Builds a new UnifyUiConfig on each call, with the navigation title and the login button text
 * taken from string resources that ProxyUtils looks up by name through the given context.
 */
package gamesdk.yidun.quick.ui.config

import android.content.Context
import com.galravex.lib.util.ProxyUtils
import com.netease.nis.quicklogin.UnifyUiConfig

/**
 * The look of the one-click login's authorisation page.
 */
object UiConfigFactory {
    fun createUnifyUiConfig(context: Context): UnifyUiConfig {
        return UnifyUiConfig.Builder()
            .setNavigationTitle(context.getString(ProxyUtils.getString(context, "yidun_title")))
            .setLoginBtnText(context.getString(ProxyUtils.getString(context, "yidun_login_btn")))
            .build()
    }
}
