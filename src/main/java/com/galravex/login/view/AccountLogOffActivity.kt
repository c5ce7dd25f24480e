/*
 * Shows the stored username. On the log-off button it posts the uid and token from the
 * "xqhy_sp_login" preferences through the presenter's userCancelRequest. On success it toasts the
 * removal date, and SDKLoginManager.logout clears those preferences and the X-Token header before
 * all SDK activities close; a failure only toasts the server's message.
 */
package com.galravex.login.view

import android.content.Context
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.AccountLogOffBean
import login.contract.AccountView
import login.presenter.AccountPresenter

/**
 * 账号注销: the account applies for log-off; the server answers with the date it is removed, and
 * the session ends.
 */
class AccountLogOffActivity : BaseMvpActivity<AccountPresenter>(), AccountView {

    override fun createPresenter(): AccountPresenter = AccountPresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_account_log_off"))
        setWindowBg()
    }

    override fun init() {
        // This is the same file SDKLoginManager.prefs opens, so the logout below empties what is
        // read here.
        val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val ivBack: ImageView = findViewById(ProxyUtils.getControl(this, "iv_back"))
        val tvAccount: TextView = findViewById(ProxyUtils.getControl(this, "tv_account"))
        val btnLogOff: Button = findViewById(ProxyUtils.getControl(this, "btn_log_off"))
        tvAccount.text = sp.getString("username", "")
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        btnLogOff.setOnClickListener {
            val request = mPresenter.userCancelRequest
            // The callback is set before sendPostRequest, so the reply has a receiver; each tap
            // sets a new one and sends again.
            request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<AccountLogOffBean>>() {
                override fun onRequestSuccess(bean: ResponseBean<AccountLogOffBean>?) {
                    // logOffDate fills the format argument of str_account_logOff_done; missing
                    // data gives an empty date rather than a failure.
                    GMToastUtils.showLength(getString(ProxyUtils.getString(this@AccountLogOffActivity, "str_account_logOff_done"),
                        bean?.data?.logOffDate ?: ""))
                    // logout runs before clearAllActivity, so the game's onLogout is called while
                    // the SDK screens are still open.
                    SDKLoginManager.logout()
                    BaseActivity.clearAllActivity()
                }

                override fun onRequestDefeat(defeat: ResponseBean<*>?) {
                    GMToastUtils.show(defeat?.msg)
                }
            })
            // Both reads default to "", so a missing uid or token is sent as an empty string.
            request.sendPostRequest(linkedMapOf<String, Any>(
                "uid" to sp.getString("xqhy_uid", "")!!,
                "token" to sp.getString("X-Token", "")!!))
        }
    }
}
