/*
 * Tries to sign a returning user in automatically and otherwise hands off to one-click phone login
 * or the password page. onCreate starts a spinner and, once the view is posted, calls
 * refreshToken, which posts the stored uid to a token check. On success it saves the login info,
 * notifies SDKLoginManager and finishes. On failure it wipes the saved login state and calls
 * checkOneClickLogin, which may go through initYiDun into yiDunLogin using the QuickLogin instance
 * kept in SDKLoginManager. Most failure branches end in gotoLoginPage.
 */
package com.galravex.login.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.HttpRequestHelper
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.lib.util.ProxyUtils
import com.galravex.lib.util.deviceutils.GMNetworkUtils
import com.galravex.login.LoginConstants
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.InitYiDunBean
import com.galravex.login.bean.LoginBean

import login.presenter.BoxTokenHelper
import xqg.xqh.xqg.request.CheckTokenRequest
import xqg.xqh.xqg.request.InitYidunRequest
import xqg.xqh.xqg.request.YidunLoginRequest
import sdk.login.core.storage.LoginStorage
import login.dialog.BasicInfoDialog
import gamesdk.yidun.quick.ui.config.UiConfigFactory

/**
 * 自动登录页
 */
internal class AutoLoginActivity : BaseActivity() {
    /**
     * Spinner shown while the token check runs; refreshToken's callbacks clear its animation.
     */
    private lateinit var mIvLoading: ImageView
    private lateinit var mLoadAnim: Animation
    val TAG = "AutoLoginActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProxyUtils.getLayout(this, "activity_auto_login"))
        mIvLoading = findViewById(ProxyUtils.getControl(this, "iv_auto_login_progressbar"))
        // The linear interpolator keeps the rotation at a steady speed instead of easing in and
        // out.
        mLoadAnim = AnimationUtils.loadAnimation(this, ProxyUtils.getAnim(this, "xqhy_loading"))
        mLoadAnim.interpolator = LinearInterpolator()
        // 登录权限为1才可以走登录
        if (LoginConstants.USE_LOGIN != 1) {
            GMToastUtils.show("权限不足")
            // finish() only schedules teardown, so execution continues to the post below.
            finish()
        }
        // post defers the animation and the token check until the view is attached to the window.
        mIvLoading.post {
            mIvLoading.startAnimation(mLoadAnim)
            refreshToken()
        }
    }

    /**
     * 校验快速登入是否开启
     */
    private fun checkOneClickLogin() {
        // Asks the server whether one-click login is enabled and for the business id that
        // QuickLogin needs.
        val request: AbsBaseRequest = InitYidunRequest()
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<InitYiDunBean>>() {

            override fun onRequestSuccess(data: ResponseBean<InitYiDunBean>?) {
                Log.e("GAMESDKCONTANT", "${data?.data?.businessId}")
                // Example: switch 1 and firstShow 0 skips one-click and opens the password page.
                data?.data?.let {
                    // One-click login starts only when switch is 1, businessId is neither null nor
                    // "" and firstShow is 1. A null body or any other combination opens the password
                    // page.
                    if (it.switch == 1) {
                        if (!data.data.businessId.isNullOrEmpty() && data.data.firstShow == 1) {
                            HttpConstant.YIDUN_KEY = data.data.businessId
                            // The !! cannot throw here because switch was just checked to equal 1.
                            HttpConstant.SWITCH = data.data.switch!!
                            Log.d("SDKConfigure", "易盾参数:" + HttpConstant.YIDUN_KEY)
                            data.data.businessId?.let { initYiDun(it) }
                            return
                        }
                        Log.d("SDKConfigure", "当前无法优先进行一键登录")
                        gotoLoginPage()
                    } else {
                        gotoLoginPage()
                    }
                } ?: run {
                    gotoLoginPage()
                }
            }

            // Any failure of the switch check falls back to the password page.
            override fun onRequestDefeat(data: ResponseBean<*>?) {
                gotoLoginPage()
                return
            }
        })
        request.sendPostRequest()
    }

    /**
     * 跳转登录页
     */
    fun gotoLoginPage() {
        // Used by most dead ends in this activity, including callbacks from QuickLogin.
        startActivity(Intent(this@AutoLoginActivity, PasswordLoginActivity::class.java))
        finish()
    }

    /**
     * 执行易盾初始化
     */
    private fun initYiDun(yidunId: String) {
        Log.d("TAG", "执行易盾初始化")
        // The instance is stored in SDKLoginManager so that yiDunLogin can reach it.
        SDKLoginManager.quickLogin =
            QuickLogin.getInstance(this@AutoLoginActivity, yidunId)
        SDKLoginManager.quickLogin?.setDebugMode(true)
        SDKLoginManager.quickLogin?.setUnifyUiConfig(UiConfigFactory.createUnifyUiConfig(this@AutoLoginActivity))
        // 0 is sent as is_cancel on this first attempt; the dialog path sends 1 instead.
        yiDunLogin(0)
    }

    /**
     * 校验账号，自动登录
     */
    private fun refreshToken() {
        // Without a network the token check is skipped and the password page opens directly.
        if (!GMNetworkUtils.isNetworkConnected(this)) {
            startActivity(Intent(this@AutoLoginActivity, PasswordLoginActivity::class.java))
            finish()
            return
        }
        val request: AbsBaseRequest = CheckTokenRequest()
        // LinkedHashMap keeps the parameters in insertion order.
        val params: MutableMap<String, Any> = LinkedHashMap()
        val sp = SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE)
        // Falls back to an empty string when no uid is saved, so the !! below only sees a non-null
        // value.
        val strUid = sp.getString("xqhy_uid", "")
        params["uid"] = strUid!!
        params["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
        params["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
        params["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
        Log.d("SDKConfigure", "本地$strUid")
        request.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {
            override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
                if (data != null) {

                    // A clipboard token that matches the returned token exactly (case-sensitive)
                    // is used up once and marks the session as isBox.
                    if (SDKLoginManager.clipboardToken != null && SDKLoginManager.clipboardToken.equals(
                            data.data.token,
                            ignoreCase = false
                        )
                    ) {
                        SDKLoginManager.clipboardToken = null
                        SDKLoginManager.isBox = true
                    }
                    GMToastUtils.show("登录成功")
                    mIvLoading.clearAnimation()
                    // The session is saved before listeners are told of the success, so they can
                    // read the stored values.
                    LoginStorage.saveLoginInfo(
                        data.data.uid,
                        data.data.token,
                        data.data.userName,
                        data.data.mobile,
                        data.data.ageStatus,
                        data.data.chat_service
                    )
                    SDKLoginManager.callbackLoginSuccess(data.data)
                    // Appending "" turns a null userName into the text "null" before it is saved.
                    BoxTokenHelper().saveBoxToken(data.data.userName + "")
                    finish()
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                mIvLoading.clearAnimation()
                // Every key in the login preferences file is removed, and commit writes this
                // synchronously, so the stale uid is gone before the next request.
                val sp =
                    SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", MODE_PRIVATE)
                val editor = sp.edit()
                editor.clear()
                editor.commit()
                // Dropping the header keeps later requests from carrying the rejected token.
                HttpRequestHelper.removeHeader("X-Token")
                checkOneClickLogin()


            }
        })
        request.sendPostRequest(params)
    }


    /**
     * Created on first use and reused afterwards, so its callback is attached only once.
     */
    var basicDialogHolder: BasicInfoDialog? = null
    fun showLogOffDialog(msgStr: String?) {
        if (basicDialogHolder == null) {
            basicDialogHolder = BasicInfoDialog(this@AutoLoginActivity)
            basicDialogHolder?.apply {
                callback = object : BasicInfoDialog.Callback {
                    override fun onHandleCallback(isOkBtn: Boolean) {
                        if (isOkBtn) {
                            // Confirming the dialog retries one-click login with is_cancel set to
                            // 1.
                            yiDunLogin(1)
                        }
                    }
                }
            }
        }
        basicDialogHolder?.let {
            // A null message is shown as an empty string.
            BasicInfoDialog.showDialog(it, msgStr.orEmpty())
        }
    }


    /**
     * 校验易盾快捷登录
     */
    private fun yiDunLogin(isCancel: Int) {
        // Does nothing if initYiDun has not stored a QuickLogin instance yet.
        SDKLoginManager.quickLogin?.prefetchMobileNumber(object : QuickLoginPreMobileListener() {
            override fun onGetMobileNumberSuccess(YDToken: String?, mobileNumber: String?) {
                Log.d("TAG", "onGetMobileNumberSuccess")
                SDKLoginManager.quickLogin?.setUnifyUiConfig(
                    UiConfigFactory.createUnifyUiConfig(
                        this@AutoLoginActivity
                    )
                )
                // This activity is finished before onePass starts; the listeners below still call
                // gotoLoginPage and YidunLoginCallback on this instance.
                this@AutoLoginActivity.finish()
                SDKLoginManager.quickLogin?.onePass(
                    object : QuickLoginTokenListener() {
                        override fun onGetTokenSuccess(yidunToken: String?, accessToken: String?) {
                            Log.d(TAG, "onGetTokenSuccess")
                            // If either token is null, no request is sent and no page is opened.
                            yidunToken?.let { yidunToken ->
                                accessToken?.let { accessToken ->
                                    val request: AbsBaseRequest = YidunLoginRequest()
                                    // The server's answer is handled by YidunLoginCallback, not by
                                    // this activity.
                                    request.setCallBack(YidunLoginCallback(this@AutoLoginActivity))
                                    // is_cancel passes on the value yiDunLogin received: 0 from
                                    // initYiDun or 1 from the log-off dialog.
                                    val params = mutableMapOf<String, Any>(
                                        "game_id" to HttpConstant.SDK_GAME_ID,
                                        "appid" to HttpConstant.SDK_APPID,
                                        "yidun_token" to yidunToken,
                                        "access_token" to accessToken,
                                        "sm_device_id" to SDKLoginManager.SMDeviceID.orEmpty(),
                                        "is_cancel" to isCancel,
                                        "gameIdForLogin" to HttpConstant.SDK_GAME_ID,
                                        "channelIdForLogin" to HttpConstant.SDK_CHANNEL_ID,
                                        "sdkParamsSign" to HttpConstant.SDK_PARAMS_SIGN
                                    )
                                    request.sendPostRequest(params)
                                }
                            }
                        }

                        override fun onCancelGetToken() {
                            super.onCancelGetToken()
                            // If the user backs out of one-click login, the password page opens.
                            GMToastUtils.show("取消登录")
                            gotoLoginPage()
                        }

                        override fun onGetTokenError(ydToken: String?, accessCode: String?) {
                            Log.d(TAG, "onGetTokenError")
                            GMToastUtils.show("一键登录onGetTokenError")
                            gotoLoginPage()
                        }
                    })
            }

            override fun onGetMobileNumberError(YDToken: String?, msg: String?) {
                Log.d(TAG, "获取易盾手机号码失败！$msg$YDToken")
                Log.d(TAG, GMNetworkUtils.getNetworkType(this@AutoLoginActivity).toString() + "")
                // The toast tells a user whose mobile data is off to turn it on. Otherwise it
                // suggests another login method. Both cases then open the password page.
                if (!GMNetworkUtils.isMobileEnableReflex(this@AutoLoginActivity)) {
                    GMToastUtils.show("使用一键登录功能请先打开流量开关")
                } else {
                    GMToastUtils.show("一键获取手机号失败，请选择其它登录方式")
                }
                gotoLoginPage()
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returns false for the back key and true for every other key, and never calls super, so
        // the base class's key handling is skipped.
        return keyCode != KeyEvent.KEYCODE_BACK
    }
}
