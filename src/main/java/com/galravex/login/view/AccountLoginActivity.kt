/*
 * Shows an account and password that the presenter supplies, with getData handing it the intent
 * extras. The enter-game button passes the same pair to loginWithPassword, and the back text only
 * closes the screen.
 */
package com.galravex.login.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.ProxyUtils
import login.presenter.AccountLoginPresenter
import sdk.login.core.contract.AccountLoginContract
import sdk.login.core.contract.AccountLoginView

/**
 * 一键注册页: shows the generated account and password, and registers them on entering the game.
 */
class AccountLoginActivity : BaseMvpActivity<AccountLoginContract>(), AccountLoginView {

    override fun createPresenter(): AccountLoginContract = AccountLoginPresenter()

    override fun getData(): Bundle? = intent.extras

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_account_login"))
    }

    override fun init() {
        setWindowBg()
        // The string resource is a format whose argument is the account; a null account is
        // formatted as the text "null".
        findViewById<TextView>(ProxyUtils.getControl(this, "tv_account")).text =
            getString(ProxyUtils.getString(this, "login_generated_account"), mPresenter.getAccount())
        findViewById<TextView>(ProxyUtils.getControl(this, "tv_password")).text =
            getString(ProxyUtils.getString(this, "login_generated_password"), mPresenter.getPassword())
        findViewById<View>(ProxyUtils.getControl(this, "btn_enter_game")).setOnClickListener {
            // orEmpty turns a missing account or password into "", so the login call always gets
            // text.
            mPresenter.loginWithPassword(mPresenter.getAccount().orEmpty(), mPresenter.getPassword().orEmpty())
        }
        findViewById<View>(ProxyUtils.getControl(this, "tv_back")).setOnClickListener { finish() }
    }
}
