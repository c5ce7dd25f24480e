/*
 * Account-and-password login screen. init fills a drop-down ListView from the presenter's saved
 * accounts, and picking a row fills both fields. Buttons start login, phone login, registration
 * and a one-tap generated account. The presenter answers through loginSuccess, loginError,
 * showAccountDropDownList and loginVerify. loginVerify shows a dialog whose OK repeats the login
 * with isCancel 1. The activity stack is cleared only in loginSuccess, and only when the manager's
 * log-off flag is not 1.
 */
package com.galravex.login.view

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import login.dialog.BasicInfoDialog
import login.presenter.AccountDropDownPresenter
import sdk.login.core.contract.AccountDropDownContract
import sdk.login.core.contract.PasswordLoginView
import xqg.xqh.xqg.request.GenerateAccountRequest

/**
 * 账号密码登录页: the saved accounts drop down under the account field; phone login, register
 * and a generated account open from here.
 */
class PasswordLoginActivity : BaseMvpActivity<AccountDropDownContract>(), PasswordLoginView {
    private lateinit var etAccount: EditText
    private lateinit var etPassword: EditText
    private lateinit var tvDropDown: TextView
    private lateinit var lvAccount: ListView
    /**
     * The dialog is created on the first loginVerify and reused afterwards, so its callback is set
     * only once.
     */
    private var verifyDialog: BasicInfoDialog? = null

    override fun createPresenter(): AccountDropDownContract = AccountDropDownPresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_password_login"))
    }

    override fun init() {
        setWindowBg()
        etAccount = findViewById(ProxyUtils.getControl(this, "et_account"))
        etPassword = findViewById(ProxyUtils.getControl(this, "et_password"))
        tvDropDown = findViewById(ProxyUtils.getControl(this, "tv_drop_down"))
        lvAccount = findViewById(ProxyUtils.getControl(this, "lv_account"))
        // The list is read once in init; the rows and the indices the row click uses stay fixed
        // for this screen's life.
        val accounts = mPresenter.getAccountList()
        // Rows show only the account name; a row's position indexes straight into accounts because
        // map keeps the order.
        lvAccount.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, accounts.map { it.account })
        lvAccount.setOnItemClickListener { _, _, position, _ ->
            etAccount.setText(accounts[position].account)
            etPassword.setText(accounts[position].password)
            // The list hides after a pick; the drop-down toggle can show it again.
            lvAccount.visibility = View.GONE
        }
        tvDropDown.setOnClickListener {
            // This toggles between VISIBLE and GONE; an INVISIBLE list counts as hidden and
            // becomes VISIBLE.
            lvAccount.visibility = if (lvAccount.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // A normal login passes isCancel 0; only the log-off dialog's OK passes 1.
        findViewById<View>(ProxyUtils.getControl(this, "btn_login")).setOnClickListener { login(0) }
        findViewById<View>(ProxyUtils.getControl(this, "tv_phone_login")).setOnClickListener {
            startActivity(Intent(this, PhoneLoginActivity::class.java))
        }
        findViewById<View>(ProxyUtils.getControl(this, "tv_register")).setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        findViewById<View>(ProxyUtils.getControl(this, "tv_quick_register")).setOnClickListener { generateAccount() }
    }

    private fun login(isCancel: Int) {
        // getString on ANDROID_ID may return null; orEmpty turns that into an empty string.
        val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        // The account is trimmed, but the password is sent exactly as typed, spaces included.
        mPresenter.loginByAccount(etAccount.text.toString().trim(), etPassword.text.toString(), deviceId, isCancel)
    }

    /**
     * 一键注册: the server makes an account and password, which the next page registers.
     */
    private fun generateAccount() {
        val request = GenerateAccountRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Map<String, String>>>() {
            override fun onRequestSuccess(bean: ResponseBean<Map<String, String>>?) {
                // A success without data does nothing: no page opens and no toast shows.
                val data = bean?.data ?: return
                // This opens AccountLoginActivity with the server's username and password; a key
                // missing from the map puts a null extra.
                startActivity(Intent(this@PasswordLoginActivity, AccountLoginActivity::class.java)
                    .putExtra("account", data["username"])
                    .putExtra("password", data["password"]))
            }

            override fun onRequestDefeat(defeat: ResponseBean<*>?) {
                GMToastUtils.show(defeat?.msg.orEmpty())
            }
        })
        request.sendPostRequest()
    }

    override fun loginSuccess(data: ResponseBean<LoginBean>) {
        // When accountLogOffing is 1, clearAllActivity is skipped and the screens stay open.
        if (SDKLoginManager.accountLogOffing != 1) {
            BaseActivity.clearAllActivity()
        }
    }

    override fun loginError(data: ResponseBean<*>) {
        // Only the password is cleared; the account stays for another try.
        etPassword.setText("")
    }

    override fun showAccountDropDownList(isShow: Boolean) {
        // The presenter decides whether the drop-down toggle is shown.
        tvDropDown.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * The account is in log-off: confirming logs in again and revokes it.
     */
    override fun loginVerify(msg: String?) {
        // The callback calls login, which re-reads both fields when OK is pressed; Cancel does
        // nothing.
        val dialog = verifyDialog ?: BasicInfoDialog(this).also {
            it.callback = object : BasicInfoDialog.Callback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn) {
                        login(1)
                    }
                }
            }
            verifyDialog = it
        }
        // A null message is shown as an empty string.
        BasicInfoDialog.showDialog(dialog, msg.orEmpty())
    }
}
