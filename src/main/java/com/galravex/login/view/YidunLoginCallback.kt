package com.galravex.login.view

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.LoginBean
import login.presenter.BoxTokenHelper
import sdk.login.core.storage.LoginStorage

/**
 * 一键登录结果: saves the session like the token check does; an account in log-off (20060/20061)
 * is offered the log-off dialog, any other failure goes to the password page.
 */
internal class YidunLoginCallback(private val activity: AutoLoginActivity) :
    AbsBaseRequest.CallBack<ResponseBean<LoginBean>>() {

    override fun onRequestSuccess(data: ResponseBean<LoginBean>?) {
        val bean = data?.data ?: return
        GMToastUtils.show("登录成功")
        LoginStorage.saveLoginInfo(bean.uid, bean.token, bean.userName, bean.mobile, bean.ageStatus, bean.chat_service)
        SDKLoginManager.callbackLoginSuccess(bean)
        BoxTokenHelper().saveBoxToken(bean.userName + "")
    }

    override fun onRequestDefeat(data: ResponseBean<*>?) {
        if ((data?.code == 20060 || data?.code == 20061) && !activity.isFinishing) {
            activity.showLogOffDialog(data.msg)
            return
        }
        GMToastUtils.show(data?.msg.orEmpty())
        SDKLoginManager.callbackLoginDefeat(data?.code ?: -1, data?.msg)
        activity.gotoLoginPage()
    }
}
