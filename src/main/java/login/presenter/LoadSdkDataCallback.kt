package login.presenter

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant
import com.galravex.lib.network.net.bean.ResponseBean

/**
 * The SDK data loaded after each login: the agreement links and the invoice page the server
 * gives for the game, which take precedence over the settings file's.
 */
class LoadSdkDataCallback : AbsBaseRequest.CallBack<ResponseBean<Map<String, Any?>>>() {
    override fun onRequestSuccess(bean: ResponseBean<Map<String, Any?>>?) {
        val data = bean?.data ?: return
        (data["user_privacy"] as? String)?.let { HttpConstant.SDK_USER_PRIVACY = it }
        (data["resign_privacy"] as? String)?.let { HttpConstant.SDK_RESIGN_PRIVACY = it }
        (data["children_privacy"] as? String)?.let { HttpConstant.SDK_CHILDREN_PRIVACY = it }
        (data["share_list"] as? String)?.let { HttpConstant.SDK_SHARE_LIST = it }
        (data["invoice_h5_url"] as? String)?.let { HttpConstant.INVOICE_H5_URL = it }
    }
}
