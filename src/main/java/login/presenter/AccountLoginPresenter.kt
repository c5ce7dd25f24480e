/*
 * Handles the account-and-password form by sending the entered pair through
 * RegisterModel.register. initBeforeView prefills account and password from the view's bundle and
 * installs the model listener, so it must run before loginWithPassword. On success the account
 * name is stored in shared preferences, the pair is handed to SavePasswordLoginAccount, and every
 * activity is cleared. On failure only a toast with the server message appears.
 */
package login.presenter

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.base.view.BaseActivity
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.SavePasswordLoginAccount
import com.galravex.login.bean.LoginBean
import sdk.login.core.contract.AccountLoginContract
import sdk.login.core.contract.AccountLoginView
import sdk.login.core.callback.RegisterModel

class AccountLoginPresenter : BaseMvpPresenter<AccountLoginView?>(), AccountLoginContract {

    private var account: String? = null
    private var password: String? = null
    private val model: RegisterModel = RegisterModel()

    override fun initBeforeView() {
        // view is asserted non-null, so the view must be attached first. With no bundle, both
        // fields stay null. Missing keys give empty strings.
        val bundle = view!!.getData()
        bundle?.let {
            account = it.getString("account", "")
            password = it.getString("password", "")
        }
        model.listener = object : RegisterModel.RegisterListener {
            override fun onRegisterSuccess(data: ResponseBean<LoginBean>) {
                // Uses the pair from the latest loginWithPassword call, or the bundle's values if
                // nothing has been sent.
                if (!account.isNullOrEmpty() && !password.isNullOrEmpty()) {
                    val sharedPreferences = SDKContextHolder.getContext().getSharedPreferences("sp_account", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("account", account)
                    editor.remove("password")
                    editor.commit()
                    SavePasswordLoginAccount.saveAccount(account!!, password!!)
                }
                // Runs whether or not the credentials were saved.
                BaseActivity.clearAllActivity()
            }

            override fun onRegisterDefeat(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }
        }
    }

    override fun loginWithPassword(account: String, password: String) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["username"] = account
        params["password"] = password
        // Kept so that onRegisterSuccess and the getters report the pair that was just sent.
        this.account = account
        this.password = password
        model.register(params)
    }

    override fun getAccount(): String? {
        return account
    }

    override fun getPassword(): String? {
        return password
    }
}
