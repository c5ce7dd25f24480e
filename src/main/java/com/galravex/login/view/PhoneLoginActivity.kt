/*
 * Phone-and-code login. SmsCodeSender sends the code to the trimmed phone, and the login button
 * passes phone and code to the presenter with isCancel 0. Success comes back to loginSuccess. When
 * the manager's accountLogOffing flag is not 1, it clears all activities. When it is 1, it shows a
 * reused confirm dialog whose OK repeats the login with isCancel 1.
 */
package com.galravex.login.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.lib.ui.helper.SmsCodeSender
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import login.dialog.BasicInfoDialog
import login.presenter.LoginPresenter
import sdk.login.core.contract.LoginContract
import sdk.login.core.contract.LoginView

/**
 * 手机号验证码登录页
 */
class PhoneLoginActivity : BaseMvpActivity<LoginContract>(), LoginView {
    private lateinit var etPhone: EditText
    private lateinit var etCode: EditText
    /**
     * The dialog is built on first need and kept, so repeated log-off answers reuse one dialog and
     * one callback.
     */
    private var logOffDialog: BasicInfoDialog? = null

    override fun createPresenter(): LoginContract = LoginPresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_phone_login"))
    }

    override fun init() {
        setWindowBg()
        etPhone = findViewById(ProxyUtils.getControl(this, "et_phone"))
        etCode = findViewById(ProxyUtils.getControl(this, "et_code"))
        val tvGetCode = findViewById<TextView>(ProxyUtils.getControl(this, "tv_get_code"))
        // The phone is trimmed both here and in login, so the code request and the login use the
        // same number.
        tvGetCode.setOnClickListener { SmsCodeSender.sendSmsCode(tvGetCode, etPhone.text.toString().trim()) }
        findViewById<View>(ProxyUtils.getControl(this, "btn_login")).setOnClickListener { login(0) }
        // Back only finishes this screen, and the screen below shows again.
        findViewById<View>(ProxyUtils.getControl(this, "tv_back")).setOnClickListener { finish() }
    }

    private fun login(isCancel: Int) {
        // isCancel is 0 for a normal try and 1 after the user confirms the log-off dialog.
        mPresenter.loginByPhone(etPhone.text.toString().trim(), etCode.text.toString().trim(), isCancel)
    }

    /**
     * An account in log-off is asked first: confirming logs in again and revokes the log-off.
     */
    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        // Any flag value other than 1 ends the flow by clearing all activities.
        if (SDKLoginManager.accountLogOffing != 1) {
            BaseActivity.clearAllActivity()
            return
        }
        val dialog = logOffDialog ?: BasicInfoDialog(this).also {
            it.callback = object : BasicInfoDialog.Callback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn) {
                        login(1)
                    }
                }
            }
            logOffDialog = it
        }
        // The message is a string resource looked up by name through ProxyUtils.
        BasicInfoDialog.showDialog(dialog, getString(ProxyUtils.getString(this, "login_log_off_login")))
    }
}
