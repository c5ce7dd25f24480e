package sdk.login.core.contract

import com.galravex.lib.base.presenter.IBaseMvpPresenter
import com.galravex.lib.db.login.PasswordLoginBean

/**
 * 账号密码登录, with the drop-down of the accounts saved on this device.
 */
interface AccountDropDownContract : IBaseMvpPresenter<PasswordLoginView?> {
    fun loginByAccount(account: String, password: String, device_Id: String, isCancel: Int)

    fun getAccountList(): List<PasswordLoginBean>
}
