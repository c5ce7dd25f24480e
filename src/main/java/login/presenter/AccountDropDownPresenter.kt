/*
 * Runs the password login screen that offers a drop-down of saved accounts. initBeforeView loads
 * the stored password-login entries. initAfterView tells the view whether to show the drop-down
 * and installs listeners on both models. loginByAccount records the credentials and sends a login
 * request whose callback reports to loginModel. On success the view is told first; then, unless
 * SDKLoginManager.accountLogOffing is 1, the account name is written to shared preferences and the
 * pair goes to SavePasswordLoginAccount. Because initAfterView installs the listeners, it must run
 * before any login is sent.
 */
package login.presenter

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.db.login.PasswordLoginBean
import com.galravex.lib.db.login.PasswordLoginSql
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SDKLoginManager
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import com.galravex.login.model.LoginModel
import xqg.xqh.xqg.request.LoginV2Request
import sdk.login.core.contract.AccountDropDownContract
import sdk.login.core.contract.PasswordLoginView
import sdk.login.core.callback.LoginDefeatCallBack
import sdk.login.core.callback.AccountListModel

class AccountDropDownPresenter : BaseMvpPresenter<PasswordLoginView?>(), AccountDropDownContract {
    /**
     * 登录model
     */
    private val loginModel: LoginModel = LoginModel()

    private val accountListModel: AccountListModel = AccountListModel()

    private var account: String? = null
    private var password: String? = null
    /**
     * Filled once in initBeforeView. getAccountList returns this same list object.
     */
    private var accountList: MutableList<PasswordLoginBean> = ArrayList()

    override fun initBeforeView() {
        val loginDataList = PasswordLoginSql.query()
        if (loginDataList.isNotEmpty()) {
            accountList.addAll(loginDataList)
        }
    }

    override fun initAfterView() {
        // A non-empty saved list shows the drop-down and an empty one hides it. With no attached
        // view, neither call is made.
        if (accountList.size > 0) {
            if (isViewAttached()) {
                view!!.showAccountDropDownList(true)
            }
        } else {
            if (isViewAttached()) {
                view!!.showAccountDropDownList(false)
            }
        }

        loginModel.listener = object : LoginModel.LoginCallback {
            override fun loginSuccess(data: ResponseBean<LoginBean>) {

                if (isViewAttached()) {
                    view!!.loginSuccess(data)
                }
                if (SDKLoginManager.accountLogOffing != 1) {
                    // The values come from the most recent loginByAccount call. If either one is
                    // empty, nothing is saved.
                    if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                        val sharedPreferences = SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                        val editor = sharedPreferences.edit()
                        editor.putString("account", account)
                        // These preferences keep only the account name. Any value under "password"
                        // is removed, and the pair is passed to SavePasswordLoginAccount instead.
                        editor.remove("password")
                        // commit writes synchronously, so the preference is stored before
                        // saveAccount runs.
                        editor.commit()
                        SavePasswordLoginAccount.saveAccount(account!!, password!!)
                    }
                }

            }

            override fun loginVerify(msg: String) {
                if (isViewAttached()) {
                    view!!.loginVerify(msg)
                }
            }

            override fun onFailure(data: ResponseBean<*>) {
                if (isViewAttached()) {
                    view!!.loginError(data)
                }
                // The toast appears even when no view is attached.
                GMToastUtils.show(data.msg)
            }
        }

        accountListModel.listener = object : AccountListModel.ModelListener {
            override fun onRequestSuccess() {
            }

            override fun onRequestDefeat(data: ResponseBean<*>?) {
                if (isViewAttached()) {
                    view!!.loginError(data!!)
                }
            }
        }
    }

    override fun loginByAccount(account: String, password: String, device_Id: String, isCancel: Int) {
        val params: MutableMap<String, Any> = mutableMapOf()
        params["username"] = account
        params["password"] = password
        params["device_id"] = device_Id
        params["is_cancel"] = isCancel

        // Stored before the request goes out so that loginSuccess saves the pair that produced it.
        // A later call overwrites them.
        this.account = account
        this.password = password

        LoginV2Request().apply {
            setCallBack(LoginDefeatCallBack(loginModel))
            // A missing SM device id is added with an empty value rather than left out of the map.
            params["sm_device_id"] = SDKLoginManager.getSMDeviceID() ?: ""
            params["gameIdForLogin"] = HttpConstant.SDK_GAME_ID
            params["channelIdForLogin"] = HttpConstant.SDK_CHANNEL_ID
            params["sdkParamsSign"] = HttpConstant.SDK_PARAMS_SIGN
            // The game, channel and sign constants go into the same map as the credentials, so all
            // of them are sent in one request.
            sendPostRequest(params)
        }
    }

    override fun getAccountList(): List<PasswordLoginBean> {
        return accountList
    }
}
