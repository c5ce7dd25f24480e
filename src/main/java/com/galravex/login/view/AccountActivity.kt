/*
 * Shows the signed-in account name and uid read from the xqhy_sp_login preferences, and sends taps
 * to the account screens. onCreate sets the layout, binds views in initView, then lets
 * initListener fill texts and attach click handlers, so views must be bound before initListener
 * runs. Whether a phone is stored decides the bind-phone row's label and target. onStart repeats
 * that check so the row is current after returning from another screen. Switch account logs out
 * through SDKLoginManager and closes this screen.
 */
package com.galravex.login.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager

import app.lib.ui.helper.ViewClickHelper

/**
 * 账号信息界面
 * */
class AccountActivity : BaseActivity() {

    /**
     * All these views are assigned in initView; touching one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var tvAccount: TextView
    private lateinit var tvCopy: TextView
    private lateinit var tvUid: TextView
    private lateinit var groupChangePassword: Group
    private lateinit var groupBindPhone: Group
    private lateinit var tvSwitchAccount: TextView
    private lateinit var groupRealName: Group
    private lateinit var groupMoreSettings: Group
    private lateinit var tvChangeBindPhone: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_account_center"))
        initView()
        setWindowBg()
        initListener()
    }

    private fun initView() {
        tvUid = findViewById(ProxyUtils.getControl(this, "tv_uid"))
        tvCopy = findViewById(ProxyUtils.getControl(this, "tv_copy"))
        tvTitle = findViewById(ProxyUtils.getControl(this, "title"))
        ivBack = findViewById(ProxyUtils.getControl(this, "iv_back"))
        tvAccount = findViewById(ProxyUtils.getControl(this, "tv_account"))
        groupChangePassword = findViewById(ProxyUtils.getControl(this, "group_change_password"))
        groupBindPhone = findViewById(ProxyUtils.getControl(this, "group_bind_phone"))
        tvSwitchAccount = findViewById(ProxyUtils.getControl(this, "tv_switch_account"))
        groupRealName = findViewById(ProxyUtils.getControl(this, "group_real_name"))
        groupMoreSettings = findViewById(ProxyUtils.getControl(this, "group_more_settings"))
        tvChangeBindPhone = findViewById(ProxyUtils.getControl(this, "tv_change_bind_phone"))
    }

    private fun initListener() {
        // A missing username key yields the "" default, so the account text is blank rather than
        // null.
        val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val userName = sp.getString("username", "")!!
        tvAccount.text = userName
        // xqhy_uid is a format string resource, and the stored uid is its argument.
        tvUid.text = getString(
            ProxyUtils.getString(this, "xqhy_uid"),
            SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE).getString("xqhy_uid", "")!!
        )
        // Copies both lines exactly as displayed, the account name and then the formatted uid, as
        // one plain-text clip.
        ViewClickHelper.setThrottledClickListener(tvCopy) {
            val uid = "账号:" + tvAccount.text + "\n" + tvUid.text
            try {
                val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("data", uid)
                clipboard.setPrimaryClip(clip)
            } catch ( e: Exception) {
            }
            // Runs after the try block whatever its outcome, because any exception is caught and
            // ignored, so this toast appears in both cases.
            GMToastUtils.show("复制成功")
        }
        ViewClickHelper.setThrottledClickListener(ivBack) {
            finish()
        }
        val sp1 = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val bind_phone = sp1.getString("xqhy_phone", "")!!
        // An empty stored phone means none is bound. The row then reads as bind and opens
        // BindPhoneActivity; otherwise it reads as change and opens ChangephoneVerifitionActivity.
        if (bind_phone.isEmpty()) {
            tvChangeBindPhone.text = getString(ProxyUtils.getString(this, "xqhy_bind_phone"))
            //绑定手机号
            onClick(1)
        } else {
            tvChangeBindPhone.text = getString(ProxyUtils.getString(this, "change_bind_phone"))
            onClick(0)
        }

        ViewClickHelper.setGroupClickListener(groupRealName) {
            val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            // Per LoginBean, age status 0 means not verified, and the 0 default applies when the
            // key is absent. Only then does the tap open RealNameActivity; any other value shows
            // an already-verified toast.
            if (sp.getInt("xqhy_age_status", 0) == 0) {
                startActivity(Intent(this, RealNameActivity::class.java))
            } else {
                GMToastUtils.show("您已完成实名认证")
            }
        }

        ViewClickHelper.setGroupClickListener(groupChangePassword) {
            val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
            val phone = sp.getString("xqhy_phone", "")!!
            // Without a stored phone, the tap opens ChangePassWordActivity; with one, it opens
            // ChangePasswordVerificationPhone instead.
            if (phone == "") {
                startActivity(Intent(this, ChangePassWordActivity::class.java))
            } else {
                startActivity(Intent(this, ChangePasswordVerificationPhone::class.java))
            }
        }
        ViewClickHelper.setThrottledClickListener(tvSwitchAccount) {
            SDKLoginManager.logout()
            finish()
        }
        ViewClickHelper.setGroupClickListener(groupMoreSettings) {
            startActivity(Intent(this, MoreActivity::class.java))
        }

    }

    /**
     * Runs after onCreate on first show, redoing the check just made in initListener. It runs
     * again each time the screen returns to the foreground, so a phone bound or changed meanwhile
     * updates the row.
     */
    override fun onStart() {
        super.onStart()
        val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)
        val bind_phone = sp.getString("xqhy_phone", "")!!
        if (bind_phone.isEmpty()) {
            tvChangeBindPhone.text = getString(ProxyUtils.getString(this, "xqhy_bind_phone"))
            //绑定手机号
            onClick(1)
        } else {
            tvChangeBindPhone.text = getString(ProxyUtils.getString(this, "change_bind_phone"))
            onClick(0)
        }
    }

    /**
     * Sets groupBindPhone's click handler by type: 0 targets ChangephoneVerifitionActivity and 1
     * targets BindPhoneActivity. Any other value sets nothing.
     */
    private fun onClick(type: Int) {
        if (type == 0) {
            ViewClickHelper.setGroupClickListener(groupBindPhone) {
                startActivity(Intent(this, ChangephoneVerifitionActivity::class.java))
            }
        } else if (type == 1) {
            ViewClickHelper.setGroupClickListener(groupBindPhone) {
                startActivity(Intent(this, BindPhoneActivity::class.java))
            }
        }
    }

}
