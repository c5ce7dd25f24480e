/*
 * Registers a username and password account and handles the reply through registerModel, whose
 * listener initAfterView must install first. register keeps the credentials in fields so that the
 * success handler can save them, and sends type 1 with them. On success with both values present,
 * the account name goes into sp_account, any saved password there is removed, the pair goes to
 * SavePasswordLoginAccount and a box token is saved. Every success then calls
 * BaseActivity.clearAllActivity.
 */
package login.presenter

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import sdk.login.core.contract.LogOffView
import login.contract.RegisterContract
import sdk.login.core.callback.RegisterModel

class RegisterPresenter : BaseMvpPresenter<LogOffView>(), RegisterContract {

    val registerModel = RegisterModel()
    var account: String? = null
    var password: String? = null
    override fun initAfterView() {
        registerModel.listener = object : RegisterModel.RegisterListener {
            override fun onRegisterSuccess(responseBean: ResponseBean<LoginBean>) {
                // account and password are the values from the latest register call; if either is
                // null or empty, nothing is saved or reported, and only the activities are
                // cleared.
                if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {//保存账号密码
                    //埋点
                    DataReportingManage.sendEvent("click_register", "执行注册")
                    GMToastUtils.show("注册成功")
                    val sharedPreferences: SharedPreferences =
                        SDKContextHolder.context.getSharedPreferences(
                            "sp_account",
                            Context.MODE_PRIVATE
                        )
                    val spEditor = sharedPreferences.edit()
                    spEditor.putString("account", account)
                    spEditor.remove("password")
                    spEditor.commit()
                    // 保存账号密码
                    SavePasswordLoginAccount.saveAccount(account!!, password!!)
                    Log.d("ZXSKConfig", "registerSuccess: ")
                    BoxTokenHelper().saveBoxToken("" + account)
                }
                BaseActivity.clearAllActivity()
            }

            override fun onRegisterDefeat(data: ResponseBean<*>) {
                //埋点
                DataReportingManage.sendEvent(
                    "click_register",
                    "注册信息错误,code:" + data.code + ",msg:" + data.msg
                )
                when (data.code) {
                    // Code 20054 goes to the view's logOffAccountRegisterError instead of a toast;
                    // any other code toasts the server message.
                    20054 -> view.logOffAccountRegisterError()
                    else -> GMToastUtils.show(data.msg)
                }
            }

        }
    }

    override fun register(account: String, password: String) {
        val param = LinkedHashMap<String, Any>().apply {
            put("username", account)
            put("password", password)
            put("type", 1)
        }
        // These are set before the request is sent, so they are in place when the listener runs; a
        // second register before the reply overwrites them.
        this.account = account
        this.password = password
        registerModel.register(param)
    }
}
