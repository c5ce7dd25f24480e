/*
 * Sends a username with ForgetPasswordRequest and handles the reply through changePassWordModel,
 * whose listener initAfterView must install before verifyUsername is called. On success the view
 * is told and any returned uid replaces the stored one. On failure the message is toasted, passed
 * with the code to SDKLoginManager.callbackChangeError, and reported as an event.
 */
package login.presenter

import android.content.Context
import android.util.Log
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.model.ChangePassWordModel
import login.contract.ChangePasswordStepView
import login.contract.UsernameVerifier
import sdk.login.core.callback.ChangePasswordCallBack
import xqg.xqh.xqg.request.ForgetPasswordRequest

class ChangePasswordPresenter : BaseMvpPresenter<ChangePasswordStepView>(), UsernameVerifier {

    var changePassWordModel = ChangePassWordModel()
    override fun initAfterView() {
        changePassWordModel.listener = object : ChangePassWordModel.Callback {
            override fun onFailure(data: ResponseBean<*>) {
                // A refusal without data (a failed request, say) passes on its message instead.
                Log.d("TAG", "${data.data}")
                val stringExtra: String = (data.data ?: data.msg).toString()
                Log.d("StringExtra", stringExtra)
                GMToastUtils.show(data.msg)
                SDKLoginManager.callbackChangeError(data.code, stringExtra)
                //埋点
                DataReportingManage.sendEvent("open_forgetpassword", "其他原因无法执行下一步," + "code:" + data.code + ",msg:" + data.msg)
            }

            override fun onSuccess(data: ResponseBean<ChangePhoneBean>) {
                // The view is notified before the uid check, so it changes even when the response
                // carries no uid.
                view.changeSuccess()
                Log.e("ChangePassWordPresenter", "" + data.data.uid)
                if (data.data.uid != null) {
                    val loginSp = SDKContextHolder.context.getSharedPreferences(
                        "xqhy_sp_login",
                        Context.MODE_PRIVATE
                    )
                    val editor = loginSp.edit()
                    editor.putString("xqhy_uid", data.data.uid)
                    // commit writes synchronously, so the new uid is on disk before onSuccess
                    // returns, and a later read of xqhy_uid, as in BindPhonePresenter, sees it.
                    editor.commit()
                }

            }
        }
    }

    override fun verifyUsername(username: String) {
        val param = LinkedHashMap<String, Any>()
        param["username"] = username
        val request: AbsBaseRequest = ForgetPasswordRequest()
        request.setCallBack(ChangePasswordCallBack(changePassWordModel))
        request.sendPostRequest(param)

    }
}
