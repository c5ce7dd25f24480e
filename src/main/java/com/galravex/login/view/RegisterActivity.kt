/*
 * Registration screen. The trimmed account and the untrimmed password go to the presenter. The
 * presenter reports an account in log-off through logOffAccountRegisterError, which shows a
 * BasicInfoDialog with the log-off register message.
 */
package com.galravex.login.view

import android.view.View
import android.widget.EditText
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.ProxyUtils
import login.contract.RegisterContract
import login.dialog.BasicInfoDialog
import login.presenter.RegisterPresenter
import sdk.login.core.contract.LogOffView

/**
 * 注册账号页
 */
class RegisterActivity : BaseMvpActivity<RegisterContract>(), LogOffView {
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText

    override fun createPresenter(): RegisterContract = RegisterPresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_register"))
    }

    override fun init() {
        setWindowBg()
        etAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        etPassword = findViewById(ProxyUtils.getControl(this, "et_password"))
        findViewById<View>(ProxyUtils.getControl(this, "btn_register")).setOnClickListener {
            // Only the account is trimmed, the password goes as typed, and no empty check is made
            // here.
            mPresenter.register(etAccount.text.toString().trim(), etPassword.text.toString())
        }
        findViewById<View>(ProxyUtils.getControl(this, "tv_back")).setOnClickListener { finish() }
    }

    override fun logOffAccountRegisterError() {
        // A new dialog is made on each call with no callback set, so it only shows the message.
        BasicInfoDialog.showDialog(BasicInfoDialog(this), getString(ProxyUtils.getString(this, "login_log_off_register")))
    }
}
