/*
 * Collects a phone and an SMS code. SmsCodeSender sends a code for the typed phone, and the submit
 * button hands phone and code to BindPhonePresenter.bindPhone. bindSuccess, the BindPhoneView
 * override, then stores the phone in LoginStorage and closes the screen.
 */
package com.galravex.login.view

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lib.ui.helper.SmsCodeSender
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import login.presenter.BindPhonePresenter
import sdk.login.core.contract.BindPhoneView
import sdk.login.core.storage.LoginStorage

/**
 * 绑定手机号: the code goes to the new phone; the bound phone is stored on success.
 */
class BindPhoneActivity : BaseMvpActivity<BindPhonePresenter>(), BindPhoneView {

    /**
     * These views are set in init, which must run before any click or bindSuccess reads them.
     */
    private lateinit var ivBack: ImageView
    private lateinit var editPhone: EditText
    private lateinit var tvGetCode: TextView
    private lateinit var editCode: EditText
    private lateinit var btnSubmit: Button

    override fun createPresenter(): BindPhonePresenter = BindPhonePresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_bind_phone"))
        setWindowBg()
    }

    override fun init() {
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        editPhone = findViewById(ProxyUtils.getControl(this, "edit_phone"))
        tvGetCode = findViewById(ProxyUtils.getControl(this, "tv_getcode"))
        editCode = findViewById(ProxyUtils.getControl(this, "edit_code"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_submit"))
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        tvGetCode.setOnClickListener { SmsCodeSender.sendSmsCode(tvGetCode, editPhone.text.toString()) }
        btnSubmit.setOnClickListener {
            // Only an empty code is stopped here; the phone text goes on as typed.
            if (editCode.text.isEmpty()) {
                // ProxyUtils gives 0 for a missing input_code resource, and show(int) then shows
                // nothing.
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
            } else {
                mPresenter.bindPhone(editPhone.text.toString(), editCode.text.toString())
            }
        }
    }

    override fun bindSuccess() {
        // The phone is read again from the field, so the stored value is whatever the field holds
        // when the reply arrives.
        LoginStorage.savePhone(editPhone.text.toString())
        finish()
    }
}
