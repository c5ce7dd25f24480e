/*
 * Real-name verification screen. The user enters a name and an ID number, and the presenter's
 * checkAuthenticationRequest is sent with the stored uid. The callback is set here rather than in
 * the presenter. On success it writes xqhy_age_status 1 into xqhy_sp_login, shows a toast and
 * finishes. On failure it shows the server's message and keeps the screen open.
 */
package com.galravex.login.view

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import app.lib.ui.helper.ViewClickHelper
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseMvpActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import login.contract.AccountView
import login.presenter.AccountPresenter

/**
 * 实名认证: name and ID card number; a passed check is kept as the stored age status.
 */
class RealNameActivity : BaseMvpActivity<AccountPresenter>(), AccountView {

    override fun createPresenter(): AccountPresenter = AccountPresenter()

    override fun setView() {
        setContentView(ProxyUtils.getLayout(this, "activity_real_name"))
        setWindowBg()
    }

    override fun init() {
        val ivBack: ImageView = findViewById(ProxyUtils.getControl(this, "iv_back"))
        val editName: EditText = findViewById(ProxyUtils.getControl(this, "edit_real_name"))
        val editIdCard: EditText = findViewById(ProxyUtils.getControl(this, "edit_id_card"))
        val btnSubmit: Button = findViewById(ProxyUtils.getControl(this, "btn_submit"))
        ViewClickHelper.setThrottledClickListener(ivBack) { finish() }
        btnSubmit.setOnClickListener {
            // Only emptiness is checked here; nothing about the ID number's format is checked in
            // this screen.
            if (editName.text.isEmpty() || editIdCard.text.isEmpty()) {
                GMToastUtils.show("请输入姓名和身份证号")
                return@setOnClickListener
            }
            val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            // The request object comes from the presenter, but its result is handled by the
            // callback set just below.
            val request = mPresenter.checkAuthenticationRequest
            request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
                override fun onRequestSuccess(bean: ResponseBean<Any>?) {
                    // commit writes synchronously, so the status is stored before the screen
                    // finishes.
                    sp.edit().putInt("xqhy_age_status", 1).commit()
                    GMToastUtils.show("实名认证成功")
                    finish()
                }

                override fun onRequestDefeat(defeat: ResponseBean<*>?) {
                    GMToastUtils.show(defeat?.msg)
                }
            })
            // The uid is an empty string when no login has been stored.
            request.sendPostRequest(linkedMapOf<String, Any>(
                "uid" to sp.getString("xqhy_uid", "")!!,
                "real_name" to editName.text.toString(),
                "id_card" to editIdCard.text.toString()))
        }
    }
}
