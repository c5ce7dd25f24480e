/*
 * Runs the verification-code step of a password change. It shows the formatted phone number from
 * the "mobile" extra and sends a code for the uid stored under "xqhy_uid" in the private
 * "xqhy_sp_login" preferences. It then passes the new password, the code and that uid to the
 * presenter's changePassword. The presenter comes from createPresenter, and the views are bound in
 * initview, which init calls first. The companion's instance field exposes the latest screen to
 * static callers until that screen is destroyed.
 */
package com.galravex.login.view

import android.content.Context
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import sdk.login.core.contract.ChangePasswordPresenter
import sdk.login.core.contract.ChangePasswordView
import app.lib.ui.helper.CodeInputWatcher
import app.lib.ui.helper.InputHelper
import app.lib.ui.helper.ViewClickHelper
import login.presenter.VerificationPresenter
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.DataReportingManage

/**
 * 输入验证码
 */
class VerifitionActivity : BaseMvpActivity<ChangePasswordPresenter>(), ChangePasswordView {
    override fun changeSuccess() {

    }

    private lateinit var back: ImageView
    private lateinit var btnSubmit: Button
    private lateinit var editNewPassword: EditText
    private lateinit var currentphone: TextView
    private lateinit var newphonegetcode: TextView
    private lateinit var newcodephone: EditText

    override fun init() {
        initview()
        DataReportingManage.sendEvent("open_verify")

        // The number is passed through InputHelper.formatPhone before display; getStringExtra
        // yields null when no "mobile" extra was supplied.
        val mobile = InputHelper.formatPhone(intent.getStringExtra("mobile"))
        currentphone.text = "发送验证码至" + mobile
        currentphone.textSize = 14f
        ViewClickHelper.setThrottledClickListener(back) {
            finish()
        }
        newphonegetcode.setOnClickListener {
            // The code is not requested when there is no connection or when a Wi-Fi proxy is
            // detected. In that case the same analytics event is still sent, with a reason label
            // added.
            if (!GMNetworkUtils.isNetworkConnected(this@VerifitionActivity) || GMNetworkUtils.isWifiProxy(this@VerifitionActivity)) {
                GMToastUtils.showLength("网络不给力哦！请检查网络")
                DataReportingManage.sendEvent(
                    "click_forgetpassword_sendcode",
                    "其他原因无法登录"
                )
            } else {
                DataReportingManage.sendEvent("click_forgetpassword_sendcode")
                // getString falls back to "" when the key is absent; the !! only throws if
                // getString itself returns null.
                val uid =
                    SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login",
                        Context.MODE_PRIVATE).getString("xqhy_uid", "")!!
                // The tapped TextView is handed to ViewClickHelper together with the uid.
                ViewClickHelper.sendCodeByUid(newphonegetcode, uid)
                val uidForLog =
                    SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login",
                        Context.MODE_PRIVATE).getString("xqhy_uid", "")!!
                Log.e("VerifitionActivity", "" + uidForLog)
            }
        }
        btnSubmit.setOnClickListener {
            // Only the code field is checked for emptiness here; the new-password text goes to the
            // presenter unchecked at this step.
            if (newcodephone.text.toString().length == 0) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            } else {
                val newPassword: String = editNewPassword.text.toString()
                val code: String = newcodephone.text.toString()
                // The uid is read from preferences again at submit time, so it is the value stored
                // when the user taps submit.
                mPresenter.changePassword(newPassword,
                    code,
                    SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login",
                        Context.MODE_PRIVATE).getString("xqhy_uid", "")!!)
            }
        }
    }

    fun initview() {
        back = findViewById(ProxyUtils.getControl(this, "iv_back"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_change_phone_submit"))
        editNewPassword = findViewById(ProxyUtils.getControl(this, "edit_new_phone"))
        currentphone = findViewById(ProxyUtils.getControl(this, "current_phone"))
        newphonegetcode = findViewById(ProxyUtils.getControl(this, "tv_new_phone_getcode"))
        newcodephone = findViewById(ProxyUtils.getControl(this, "edit_new_phone_code"))
        // Both input fields get InputHelper's input filter before the listeners are attached.
        InputHelper.bindInputFilter(newcodephone)
        InputHelper.bindInputFilter(editNewPassword)
        //验证码输入监听器
        newcodephone.addTextChangedListener(CodeInputWatcher(6, newcodephone, this))
        // InputHelper.codeState is state on a shared object, so it is reset to 0 here before
        // bindSubmit links the code field to the submit button.
        InputHelper.codeState = 0
        InputHelper.bindSubmit(this, newcodephone, btnSubmit)
    }

    override fun setView() {
        // The layout is resolved by name, and initview later looks up its views by name, so those
        // names must exist in this layout.
        setContentView(ProxyUtils.getLayout(this, "activity_phone_change_passwordtwo"))
        // instance then holds the most recently created screen for callers that reach it
        // statically, until that screen is destroyed.
        instance = this
    }

    override fun createPresenter(): ChangePasswordPresenter {
        return VerificationPresenter()
    }

    override fun onDestroy() {
        // Clearing only when the field still points at this screen matters. If screen A is
        // destroyed after a newer screen B took over instance, B's reference stays intact.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        var instance: VerifitionActivity? = null
    }
}
