/*
 * Submits a verification code with a uid and reports the result. initAfterView must run before
 * changePassword so that verificationModel has its listener. On success the listener sends an
 * event and calls view.changeSuccess; on failure it sends an event with the code and message and
 * toasts the message.
 */
package login.presenter

import com.galravex.lib.base.presenter.BaseMvpPresenter
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.GMToastUtils
import com.galravex.login.DataReportingManage
import com.galravex.login.model.VerificationModel
import sdk.login.core.contract.ChangePasswordView
import login.contract.VerificationContract
import sdk.login.core.callback.VerificationCallBack
import xqg.xqh.xqg.request.VerifyCodeV3Request

class VerificationPresenter : BaseMvpPresenter<ChangePasswordView>(), VerificationContract {

    var verificationModel = VerificationModel()

    override fun initAfterView() {
        verificationModel.listener = object : VerificationModel.Callback {
            override fun onSuccess() {
                //埋点
                DataReportingManage.sendEvent("click_verify_next", "执行下一步")
                view.changeSuccess()
            }

            override fun onFailure(data: ResponseBean<*>) {
                //埋点
                DataReportingManage.sendEvent(
                    "click_verify_next",
                    "账号信息错误,code:" + data.code + ",msg:" + data.msg
                )
                GMToastUtils.show(data.msg)
            }
        }
    }

    override fun changePassword(newPassword: String, code: String, uid: String) {
        val param = LinkedHashMap<String, Any>().apply {
            put("phone", newPassword)
            put("code", code)
            put("uid", uid)
        }
        val request: AbsBaseRequest = VerifyCodeV3Request()
        // VerificationCallBack is given verificationModel, so the listener from initAfterView is
        // the one that handles this reply.
        request.setCallBack(VerificationCallBack(verificationModel))
        request.sendPostRequest(param)
    }
}
