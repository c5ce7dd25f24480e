/*
 * Changes the bound phone number from old_phone to new_phone with a verification code.
 * initAfterView must run before changePhone, because the model's listener set there receives the
 * outcome. On success it tells the view, closes both phone-change screens and copies the phone
 * stored under changephone into LoginStorage; a failure only toasts the server message.
 */
package login.presenter

import android.content.Context
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.model.ChangePhoneModel
import com.galravex.login.view.ChangePhoneActivity
import com.galravex.login.view.ChangephoneVerifitionActivity
import login.contract.ChangePhoneContract
import login.contract.ChangePhoneView
import sdk.login.core.callback.ChangePhoneCallBack
import xqg.xqh.xqg.request.EditBindingPhoneRequest
import sdk.login.core.storage.LoginStorage

class ChangePhonePresenter : BaseMvpPresenter<ChangePhoneView>(), ChangePhoneContract {

    var changePhoneModel = ChangePhoneModel()
    override fun initAfterView() {
        changePhoneModel.listener = object : ChangePhoneModel.Callback {
            override fun changeSuccess() {
                view.changeSuccess()
                //读取changephone里面保存的phone，保存到LoginStorage
                val sharedPreferences =
                    SDKContextHolder.context.getSharedPreferences("changephone", Context.MODE_PRIVATE)
                val savephone = sharedPreferences.getString("phone", "")
                // getInstance may return null when a screen is no longer open; the ?. call then
                // skips finishing it.
                ChangephoneVerifitionActivity.getInstance()?.finish()
                ChangePhoneActivity.getInstance()?.finish()

                // getString with a non-null default returns the stored value or an empty string,
                // so savePhone receives an empty string when no phone was written.
                LoginStorage.savePhone(savephone!!)
            }

            override fun onFailure(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }
        }
    }

    override fun changePhone(
        old_phone: String,
        new_phone: String,
        code: String
    ) {
        val param = LinkedHashMap<String, Any>().apply {
            put("old_phone", old_phone)
            put("new_phone", new_phone)
            put("code", code)
        }
        val request: AbsBaseRequest = EditBindingPhoneRequest()
        request.setCallBack(ChangePhoneCallBack(changePhoneModel))
        request.sendPostRequest(param)
    }
}
