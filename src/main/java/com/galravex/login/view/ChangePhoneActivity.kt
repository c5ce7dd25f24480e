/*
 * Second step of changing the bound phone. The user types the new phone, asks SmsCodeSender for a
 * code sent to it, and submits the code. The presenter then gets the old phone from xqhy_sp_login,
 * the new phone and the code. The screen publishes itself in a companion field that getInstance
 * returns. onDestroy clears that field only while it still points here. changeSuccess only shows a
 * toast and does not finish the screen.
 */
package com.galravex.login.view

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lib.ui.helper.SmsCodeSender
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import login.contract.ChangePhoneView
import login.presenter.ChangePhonePresenter

/**
 * 更换手机号, step 2: the new phone and the code sent to it. The new phone waits in the
 * "changephone" preferences until the server accepts it.
 */
class ChangePhoneActivity : BaseMvpActivity<ChangePhonePresenter>(), ChangePhoneView {

    private lateinit var ivBack: ImageView
    private lateinit var editNewPhone: EditText
    private lateinit var tvGetCode: TextView
    private lateinit var editCode: EditText
    private lateinit var btnSubmit: Button

    override fun createPresenter(): ChangePhonePresenter = ChangePhonePresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_change_phone"))
        setWindowBg()
        // This is set in setView, before init runs, so getInstance returns this screen once its
        // layout is set; a later instance overwrites an earlier one.
        instance = this
    }

    override fun init() {
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        editNewPhone = findViewById(ProxyUtils.getControl(this, "edit_new_phone"))
        tvGetCode = findViewById(ProxyUtils.getControl(this, "tv_getcode"))
        editCode = findViewById(ProxyUtils.getControl(this, "edit_code"))
        btnSubmit = findViewById(ProxyUtils.getControl(this, "btn_submit"))
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        // The code is requested for whatever the new-phone field holds at the moment of the tap.
        tvGetCode.setOnClickListener { SmsCodeSender.sendSmsCode(tvGetCode, editNewPhone.text.toString()) }
        btnSubmit.setOnClickListener {
            // Only the code field is checked here; the new-phone field is passed on as it stands.
            if (editCode.text.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
                return@setOnClickListener
            }
            val newPhone = editNewPhone.text.toString()
            // commit writes synchronously, so the new phone is saved before the presenter's
            // request starts; it is written on every submit that gets past the code check.
            SDKContextHolder.getContext().getSharedPreferences("changephone", Context.MODE_PRIVATE)
                .edit().putString("phone", newPhone).commit()
            val oldPhone = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
                .getString("xqhy_phone", "")!!
            mPresenter.changePhone(oldPhone, newPhone, editCode.text.toString())
        }
    }

    override fun changeSuccess() {
        GMToastUtils.show("更换成功")
    }

    override fun onDestroy() {
        // The identity check keeps a newer instance's registration when an older screen is
        // destroyed after it.
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    companion object {
        /**
         * This holds the live screen until onDestroy clears it.
         */
        private var instance: ChangePhoneActivity? = null

        @JvmStatic
        fun getInstance(): ChangePhoneActivity? = instance
    }
}
