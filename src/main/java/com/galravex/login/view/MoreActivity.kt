/*
 * Builds a settings screen with three controls: an account log-off button, an invoice-helper entry
 * and a back button. Log-off runs in two steps. A click starts a loading spinner, records this
 * activity in SDKLoginManager.currentMoreActivity and calls an external callback. The manager
 * later calls checkAccountLogOff, which stops the spinner and uses SDKLoginManager.logOffCode to
 * choose a toast, a confirmation dialog or a direct jump to AccountLogOffActivity. onDestroy
 * clears the shared activity reference.
 */
package com.galravex.login.view

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import app.lib.ui.helper.ViewClickHelper
import login.dialog.BasicInfoDialog
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.callback.IClickAccountLogOffCallback
import com.galravex.login.callback.IExitGameRequestLogOffCallback

class MoreActivity : BaseActivity() {

    private lateinit var tvAccountLogOff: TextView
    private lateinit var ivBack: ImageView
    private lateinit var invoiceHelperTv: TextView
    private lateinit var mIvLoading: ImageView
    /**
     * Loaded once in initview and reused for every spinner start, with a linear interpolator so it
     * runs at a constant rate.
     */
    private lateinit var mLoadAnim: Animation

    /**
     * 基础信息提示弹窗
     */
    private var basicDialogHolder: BasicInfoDialog? = null

    private fun initview() {
        tvAccountLogOff = findViewById(ProxyUtils.getControl(this,"tv_accountLogOff"))
        ivBack = findViewById(ProxyUtils.getControl(this,"iv_back"))
        invoiceHelperTv = findViewById(ProxyUtils.getControl(this,"invoiceHelperTv"))
        mIvLoading = findViewById(ProxyUtils.getControl(this,"iv_auto_login_progressbar"))
        mLoadAnim = AnimationUtils.loadAnimation(this,  ProxyUtils.getAnim(this,"xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
    }

    private fun initListener() {
        ViewClickHelper.setThrottledClickListener(
            tvAccountLogOff
        ) {
            // If no callback is registered, the click does nothing: no spinner starts and no check
            // is requested.
            val callback: IClickAccountLogOffCallback?  =  SDKLoginManager.clickAccountLogOffCallback
            if(callback!=null){
                // The spinner stays visible until checkAccountLogOff or onDestroy stops it.
                startProgressAnimation()
                // the manager calls checkAccountLogOff() on this activity once the check is done
                SDKLoginManager.currentMoreActivity = this
                callback.clickAccountLogOff()
            }

        }

        ViewClickHelper.setThrottledClickListener(
            ivBack
        ) {
            finish()
        }

        ViewClickHelper.setThrottledClickListener(
            invoiceHelperTv
        ) {
            // The URL is checked on each click, so a value that is filled in later enables the
            // invoice screen without reopening this activity.
            if (!TextUtils.isEmpty(HttpConstant.INVOICE_H5_URL)) {
                val intent= Intent(this, InvoiceHelperActivity::class.java);
                startActivity(intent);
            }else{
                GMToastUtils.show("未获取到发票助手URL,请稍后再试");
            }
        }
    }

    /**
     * 显示账号注销对话框提示框
     */
    private fun showLogOffDialog(msgStr:String) {
        // The dialog and its callback are built only once. Later calls only pass a new message to
        // showDialog.
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicInfoDialog(this)
            basicDialogHolder!!.callback = object : BasicInfoDialog.Callback {
                override fun onHandleCallback(isOkBtn: Boolean) {
                    if (isOkBtn) {
                        // Only codes 0 and 2 lead anywhere on OK. For code 1 (or -1), pressing OK
                        // has no effect beyond what the dialog itself does.
                        when ( SDKLoginManager.logOffCode){
                            0,2->{
                                // While in game, log-off is handed to the exitGameRequestLogOff
                                // callback, and nothing happens if that callback is null. Outside
                                // the game, AccountLogOffActivity opens directly.
                                if( SDKLoginManager.isPlaying) {
                                    val callback: IExitGameRequestLogOffCallback?  =
                                         SDKLoginManager.exitGameRequestLogOffCallback

                                    callback?.exitGameRequestLogOff()

                                    Log.e(
                                        "SDKConfigure",
                                        "当前游戏中，确认注销"
                                    )

                                }else{
                                    Log.e(
                                        "SDKConfigure",
                                        "当前非游戏中，确认注销"
                                    )
                                    startActivity(Intent(this@MoreActivity,AccountLogOffActivity::class.java))
                                }
                            }

                        }
                    }
                }
            }
        }
        basicDialogHolder?.let { BasicInfoDialog.showDialog(it, msgStr) }
    }

    private fun startProgressAnimation() {
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadAnim)
    }

    private fun stopProgressAnimation() {
        mIvLoading.clearAnimation()
        mIvLoading.visibility = View.GONE
    }

    /**
     * The manager calls this after the log-off check, perhaps off the UI thread. runOnUiThread
     * keeps the view and dialog work on the main thread. For example, code 0 with isPlaying false
     * skips the dialog and opens AccountLogOffActivity. Code 2 always shows the amount message,
     * and OK then proceeds as code 0 would.
     */
    public fun checkAccountLogOff() {
        runOnUiThread {
            stopProgressAnimation()
            // A code outside -1..2 only stops the spinner.
            when( SDKLoginManager.logOffCode){
                -1->{
                    GMToastUtils.show("检查账号注销异常，请稍后重试")
                    Log.e(
                        "SDKConfigure",
                        "检查账号注销异常错误"
                    )

                }
                0->{
                    if( SDKLoginManager.isPlaying) {
                        val msgStr = getString(ProxyUtils.getString(this,"str_account_logOff_toast"))
                        showLogOffDialog(msgStr)
                    }else{
                        startActivity(Intent(this,AccountLogOffActivity::class.java))
                    }

                }
                1->{
                    val msgStr = getString(ProxyUtils.getString(this,"str_account_logOffNot_transaction"))
                    showLogOffDialog(msgStr)
                    Log.e(
                        "SDKConfigure",
                        "当前账号存在交易无法注销"
                    )
                }
                2->{
                    val msgStr = getString(ProxyUtils.getString(this,"str_account_logOff_amount_toast"))
                    showLogOffDialog(msgStr)
                    Log.e(
                        "SDKConfigure",
                        "当前账号充值金额大于10w"
                    )
                }

            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_more"))
        initview()
        setWindowBg()
        initListener()
    }

    public override fun onDestroy() {
        super.onDestroy()
        // This clears the spinner animation in case the screen closes before the check result
        // arrives.
        stopProgressAnimation()
        // The identity check ensures that only this instance's own registration is cleared. If
        // another MoreActivity has since stored itself, that registration is left in place.
        if (SDKLoginManager.currentMoreActivity === this) SDKLoginManager.currentMoreActivity = null
    }

}
