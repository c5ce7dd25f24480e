/*
 * First step of the forgotten-password flow. The button passes the typed account name to the
 * presenter, and this screen waits for the presenter's changeSuccess. When that arrives, it opens
 * VerifitionActivity with the bound phone stored in xqhy_sp_login and closes itself.
 * BaseMvpActivity drives createPresenter, setView and init.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import login.contract.ChangePasswordStepView
import login.presenter.ChangePasswordPresenter

/**
 * 忘记密码, step 1: the account by its name; VerifitionActivity then sets the new password with a
 * code sent to the bound phone.
 */
class ChangePasswordVerificationPhone : BaseMvpActivity<ChangePasswordPresenter>(), ChangePasswordStepView {

    override fun createPresenter(): ChangePasswordPresenter = ChangePasswordPresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_change_password_verify"))
        setWindowBg()
    }

    override fun init() {
        val ivBack: ImageView = findViewById(ProxyUtils.getControl(this, "iv_back"))
        val editUsername: EditText = findViewById(ProxyUtils.getControl(this, "edit_username"))
        val btnNext: Button = findViewById(ProxyUtils.getControl(this, "btn_next"))
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        btnNext.setOnClickListener {
            // An empty account is rejected here, and the presenter is not called.
            if (editUsername.text.isEmpty()) {
                GMToastUtils.show("请输入账号")
            } else {
                mPresenter.verifyUsername(editUsername.text.toString())
            }
        }
    }

    /**
     * The phone is read from xqhy_sp_login at this moment rather than from the presenter's answer,
     * so VerifitionActivity gets whatever phone was last stored, or an empty string when none was.
     */
    override fun changeSuccess() {
        val intent = Intent(this, VerifitionActivity::class.java)
        intent.putExtra("mobile", SDKContextHolder.getContext()
            .getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_phone", ""))
        startActivity(intent)
        // Finishing takes this step off the back stack, so Back from the code screen does not
        // return to the account entry.
        finish()
    }
}
