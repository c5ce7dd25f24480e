/*
 * Handles the change-password response. On success it rebuilds the untyped body as a
 * ChangePhoneBean response, passes it to the model's listener and reports its data to
 * SDKLoginManager. On failure it only notifies the listener.
 */
package sdk.login.core.callback

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.login.SDKLoginManager
import com.galravex.login.bean.ChangePhoneBean
import com.galravex.login.model.ChangePassWordModel
import com.mitenia.json.JsonConverter
import com.mitenia.json.TypeReference

class ChangePasswordCallBack(@JvmField val model: ChangePassWordModel) : AbsBaseRequest.CallBack<ResponseBean<Any>>() {
    // Read untyped, so a failure's data reaches onRequestDefeat as the server sent it; a success's is read into ChangePhoneBean.
    override fun onRequestSuccess(`object`: ResponseBean<Any>?) {
        // Turns the body into JSON and parses it back with a TypeReference, so the generic data
        // field comes back as ChangePhoneBean; a null body gives null.
        val data = `object`?.let { JsonConverter.jsonToObject(JsonConverter.objectToJson(it), object : TypeReference<ResponseBean<ChangePhoneBean>>() {}) }
        if (model.listener != null && data != null) {
            model.listener!!.onSuccess(data)
        }
        data?.run {
            SDKLoginManager.callbackChangeSuccess(this.data as ChangePhoneBean)
        }
    }

    override fun onRequestDefeat(data: ResponseBean<*>) {
        if (model.listener != null) {
            model.listener!!.onFailure(data)
        }
    }
}
