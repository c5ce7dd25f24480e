/*
 * First step of changing the bound phone, proving the user holds the phone now stored. A code is
 * requested by the stored uid and then checked with VerifyCodeV2Request against the stored phone.
 * On success it opens ChangePhoneActivity without finishing, so it stays below it. Like that
 * screen, it registers itself in a companion field for getInstance. The phone and the preferences
 * are read once in onCreate and captured by the click listeners.
 */
package com.galravex.login.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.lib.ui.helper.InputHelper
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import xqg.xqh.xqg.request.VerifyCodeV2Request

/**
 * 更换手机号, step 1: a code sent to the bound phone proves it, then ChangePhoneActivity takes the
 * new phone. ChangePhonePresenter closes both once the change is done.
 */
class ChangephoneVerifitionActivity : BaseActivity() {

    private lateinit var ivBack: ImageView
    private lateinit var tvCurrentPhone: TextView
    private lateinit var tvGetCode: TextView
    private lateinit var editCode: EditText
    private lateinit var btnNext: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_change_phone_verify"))
        setWindowBg()
        // This is registered before any view lookup, so getInstance finds this screen from
        // onCreate on; onDestroy clears it only while it still points here.
        instance = this
        val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        // The phone is read once, here; with nothing stored it is an empty string, and both the
        // label and the verify request use that value.
        val phone = sp.getString("xqhy_phone", "")!!
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        tvCurrentPhone = findViewById(ProxyUtils.getControl(this, "current_phone"))
        tvGetCode = findViewById(ProxyUtils.getControl(this, "tv_getcode"))
        editCode = findViewById(ProxyUtils.getControl(this, "edit_code"))
        btnNext = findViewById(ProxyUtils.getControl(this, "btn_next"))
        // The label only shows this number; the code itself is requested by uid, not by this
        // phone.
        tvCurrentPhone.text = "发送验证码至" + InputHelper.formatPhone(phone)
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        // The uid is read at tap time, unlike the phone, which was read when the screen was
        // created.
        tvGetCode.setOnClickListener { ViewClickHelper.sendCodeByUid(tvGetCode, sp.getString("xqhy_uid", "")!!) }
        btnNext.setOnClickListener {
            if (editCode.text.isEmpty()) {
                GMToastUtils.show(ProxyUtils.getString(this, "input_code"))
                return@setOnClickListener
            }
            val request = VerifyCodeV2Request()
            request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
                // This screen is not finished here and stays below ChangePhoneActivity; each
                // further successful tap on Next opens another ChangePhoneActivity.
                override fun onRequestSuccess(bean: ResponseBean<Any>?) {
                    startActivity(Intent(this@ChangephoneVerifitionActivity, ChangePhoneActivity::class.java))
                }

                override fun onRequestDefeat(defeat: ResponseBean<*>?) {
                    GMToastUtils.show(defeat?.msg)
                }
            })
            // The code is checked against the same phone shown in the label.
            request.sendPostRequest(linkedMapOf<String, Any>("phone" to phone, "code" to editCode.text.toString()))
        }
    }

    override fun onDestroy() {
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    companion object {
        private var instance: ChangephoneVerifitionActivity? = null

        @JvmStatic
        fun getInstance(): ChangephoneVerifitionActivity? = instance
    }
}
