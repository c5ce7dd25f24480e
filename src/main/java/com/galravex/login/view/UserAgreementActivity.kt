/*
 * Shows a screen of four agreement links and a back button. Each link opens WebViewActivity with
 * the chosen address in the "url" extra. onCreate inflates the layout by name and then resolves
 * the views by name through ProxyUtils. Only after that does it attach the listeners, because the
 * listeners use the lateinit view fields. For each link, the SDK_-prefixed HttpConstant value is
 * used when it has text; otherwise a paired fallback field is used.
 */
package com.galravex.login.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.ProxyUtils
import com.galravex.security.view.WebViewActivity

/**
 * 用户协议
 */
class UserAgreementActivity : BaseActivity() {
    /**
     * All five views are lateinit and assigned only in initview, so reading one before initview
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var userAgreementTv: TextView
    private lateinit var privacyAgreementTv: TextView
    private lateinit var childPrivacyAgreementTv: TextView
    private lateinit var thirdPrivacyAgreementTv: TextView
    private lateinit var ivBack: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout id is looked up at runtime from its resource name rather than taken from a
        // generated R constant.
        setContentView(ProxyUtils.getLayout(this, "activity_user_agreement"))

        // initview must come before initListener, since each listener dereferences a view field
        // that initview assigns.
        initview()
        setWindowBg()
        initListener()
    }

    private fun initListener() {
        // Back simply finishes this activity and returns to whatever screen started it.
        ViewClickHelper.setThrottledClickListener(ivBack) {
            finish()
        }
        //用户协议
        ViewClickHelper.setThrottledClickListener(userAgreementTv) {
            // TextUtils.isEmpty counts both null and "" as empty, so in either case the user
            // agreement falls back to user_resign_privacy. Otherwise the SDK_RESIGN_PRIVACY value
            // is sent as is.
            if (!TextUtils.isEmpty(HttpConstant.SDK_RESIGN_PRIVACY)) {
                val intent=Intent(this,WebViewActivity::class.java)
                intent.putExtra("url",HttpConstant.SDK_RESIGN_PRIVACY)
                startActivity(intent)
            } else {
                val intent=Intent(this,WebViewActivity::class.java)
                // Prefixing with "" turns the fallback value into a String, so the extra is always
                // stored as a String.
                intent.putExtra("url","" + HttpConstant.user_resign_privacy)
                startActivity(intent)
            }
        }
        ViewClickHelper.setThrottledClickListener(privacyAgreementTv) {
            // This follows the same rule as the user agreement: SDK_USER_PRIVACY wins when
            // non-empty, otherwise user_privacy is used.
            if (!TextUtils.isEmpty(HttpConstant.SDK_USER_PRIVACY)) {
               val intent=Intent(this,WebViewActivity::class.java)
                intent.putExtra("url",HttpConstant.SDK_USER_PRIVACY)
                startActivity(intent)
            } else {
                val intent=Intent(this,WebViewActivity::class.java)
                intent.putExtra("url","" + HttpConstant.user_privacy)
                startActivity(intent)
            }
        }
        ViewClickHelper.setThrottledClickListener(childPrivacyAgreementTv) {
            // The children's privacy link prefers SDK_CHILDREN_PRIVACY and falls back to
            // children_privacy.
            if (!TextUtils.isEmpty(HttpConstant.SDK_CHILDREN_PRIVACY)) {
                   val intent=Intent(this,WebViewActivity::class.java)
                intent.putExtra("url",HttpConstant.SDK_CHILDREN_PRIVACY)
                startActivity(intent)
            } else {
   val intent=Intent(this,WebViewActivity::class.java)
                intent.putExtra("url","" + HttpConstant.children_privacy)
                startActivity(intent)
            }
        }
        ViewClickHelper.setThrottledClickListener(thirdPrivacyAgreementTv) {
            // The third-party list link prefers SDK_SHARE_LIST and falls back to
            // third_list_privacy.
            if (!TextUtils.isEmpty(HttpConstant.SDK_SHARE_LIST)) {
                val intent =Intent(this,WebViewActivity::class.java)
                intent.putExtra("url",HttpConstant.SDK_SHARE_LIST)
                startActivity(intent)
            } else {
                val intent =Intent(this,WebViewActivity::class.java)
                intent.putExtra("url","" + HttpConstant.third_list_privacy)
                startActivity(intent)
            }
        }
    }

    private fun initview() {
        // Every control id is resolved from its string name, so these names must match the ids in
        // the activity_user_agreement layout.
        userAgreementTv = findViewById(ProxyUtils.getControl(this, "userAgreementTv"))
        privacyAgreementTv = findViewById(ProxyUtils.getControl(this, "privacyAgreementTv"))
        childPrivacyAgreementTv = findViewById(ProxyUtils.getControl(this, "childPrivacyAgreementTv"))
        thirdPrivacyAgreementTv = findViewById(ProxyUtils.getControl(this, "thirdPrivacyAgreementTv"))
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
    }
}
