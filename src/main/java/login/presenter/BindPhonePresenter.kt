/*
 * Sends a phone-binding request and reports its outcome to the view. initAfterView must run before
 * bindPhone, because it installs the listener on bindPhoneModel that the request callback later
 * drives. On success the listener calls view.bindSuccess and shows a toast; on failure it toasts
 * the server message. bindPhone adds the uid and token stored in the login preferences to the
 * phone and code.
 */
package login.presenter

import android.content.Context
import android.content.SharedPreferences
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.model.BindPhoneModel
import login.contract.BindPhoneContract
import sdk.login.core.contract.BindPhoneView
import sdk.login.core.callback.BindPhoneCallBack
import sdk.login.core.callback.BindModel
import xqg.xqh.xqg.request.BindPhoneRequest

class BindPhonePresenter : BaseMvpPresenter<BindPhoneView>(), BindPhoneContract {
    val bindModel = BindModel()
    val bindPhoneModel = BindPhoneModel()
    override fun initAfterView() {
        bindModel.apply {
            // bindModel gets a callback that overrides nothing, and nothing else in this class
            // uses bindModel.
            callback = object : BindModel.Callback {}
        }
        bindPhoneModel.listener =object :BindPhoneModel.BindPhoneCallback{
            override fun bindSuccess() {
                view.bindSuccess()
                GMToastUtils.show("绑定成功")
            }

            override fun onFailure(data: ResponseBean<*>) {
                GMToastUtils.show(data.msg)
            }

        }
    }

    override fun bindPhone(phone: String, code: String) {
        val param = LinkedHashMap<String, Any>()
        param["phone"] = phone
        param["code"] = code
        val sp: SharedPreferences = SDKContextHolder.context.getSharedPreferences("xqhy_sp_login",
            Context.MODE_PRIVATE
        )
        // A missing uid or token is sent as an empty string rather than failing; both are read
        // from the same preferences file.
        param["uid"] = sp.getString("xqhy_uid", "")!!
        val sharedPreferences: SharedPreferences = SDKContextHolder.context.getSharedPreferences(
            "xqhy_sp_login",
            Context.MODE_PRIVATE
        )
        param["token"] = sharedPreferences.getString("X-Token", "")!!
        val request: AbsBaseRequest = BindPhoneRequest()
        request.setCallBack(BindPhoneCallBack(bindPhoneModel))
        request.sendPostRequest(param)
    }



}
