/*
 * Changes the logged-in account's password with one ChangePasswordRequest. The request carries the
 * uid stored in xqhy_sp_login plus the old and new password exactly as typed. The views are wired
 * in onCreate, and the only check made here is that neither field is empty. On success the screen
 * shows a toast and closes; on failure it shows the server's message and stays open with the input
 * kept, so the user can try again.
 */
package com.galravex.login.view

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import xqg.xqh.xqg.request.ChangePasswordRequest

/**
 * 修改密码 for an account without a bound phone: the old password proves the account.
 */
class ChangePassWordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_change_password"))
        setWindowBg()
        val ivBack: ImageView = findViewById(ProxyUtils.getControl(this, "iv_back"))
        val editOld: EditText = findViewById(ProxyUtils.getControl(this, "edit_old_password"))
        val editNew: EditText = findViewById(ProxyUtils.getControl(this, "edit_new_password"))
        val btnSubmit: Button = findViewById(ProxyUtils.getControl(this, "btn_submit"))
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        btnSubmit.setOnClickListener {
            // Only emptiness is checked, so a field holding just spaces passes and is sent as
            // typed.
            if (editOld.text.isEmpty() || editNew.text.isEmpty()) {
                GMToastUtils.show("请输入密码")
                return@setOnClickListener
            }
            // The uid comes from the stored login, read on each tap; when xqhy_uid was never
            // saved, getString's default makes it an empty string.
            val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val request = ChangePasswordRequest()
            request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
                override fun onRequestSuccess(bean: ResponseBean<Any>?) {
                    GMToastUtils.show("修改成功")
                    finish()
                }

                // The screen stays open with both fields filled, so a corrected old password can
                // be resubmitted.
                override fun onRequestDefeat(defeat: ResponseBean<*>?) {
                    GMToastUtils.show(defeat?.msg)
                }
            })
            request.sendPostRequest(linkedMapOf<String, Any>(
                "uid" to sp.getString("xqhy_uid", "")!!,
                "old_password" to editOld.text.toString(),
                "new_password" to editNew.text.toString()))
        }
    }
}
