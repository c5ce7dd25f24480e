/*
 * Fetches a box login token and stores it, encrypted, in local storage. saveBoxToken sends
 * BoxLoginRequest. On success it builds a JSON record from the token's certificate fields, the
 * given account name and the current time. It encrypts that record with the key from BoxTokenUtils
 * and passes the result to GMSDCardUtils.saveLoginInfoToLocal. Failures are only logged, so the
 * caller never learns whether anything was stored.
 */
package login.presenter

import android.text.TextUtils
import android.util.Log
import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.bean.ResponseBean
import com.galravex.lib.util.BoxTokenUtils
import com.galravex.lib.util.EncryptUtils
import com.galravex.lib.util.deviceutils.GMSDCardUtils
import com.galravex.login.bean.BoxTokenBean
import org.json.JSONObject
import xqg.xqh.xqg.request.BoxLoginRequest

class BoxTokenHelper {

    fun saveBoxToken(accountStr: String) {
        val boxLoginRequest = BoxLoginRequest()
        boxLoginRequest.setCallBack(object : AbsBaseRequest.CallBack<ResponseBean<BoxTokenBean>>() {
            override fun onRequestSuccess(data: ResponseBean<BoxTokenBean>?) {
                Log.e(TAG, "获取盒子登录token success")
                if (data != null) {
                    val boxTokenBean = data.data
                    boxTokenBean?.let {
                        try {
                            val key = BoxTokenUtils.getBoxTokenKey()
                            // Nothing is saved when the key is empty or shorter than 8 characters.
                            if (!TextUtils.isEmpty(key) && key.length >= 8) {
                                val jsonObject = JSONObject()
                                jsonObject.apply {
                                    put("certificate", boxTokenBean.certificate)
                                    put("certificateTime", boxTokenBean.certificateTime)
                                    // The head image and nick name are always written as empty
                                    // strings.
                                    put("headImg", "")
                                    put("nickName", "")
                                    put("account", accountStr)
                                    // Save time in milliseconds since the epoch.
                                    put("time", System.currentTimeMillis())
                                }

                                val encrypt = EncryptUtils.encrypt(key, jsonObject.toString())
                                // An empty encryption result writes nothing.
                                if (!TextUtils.isEmpty(encrypt)) {
                                    GMSDCardUtils.saveLoginInfoToLocal(encrypt)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception while building, encrypting or saving the record is
                            // logged and swallowed here.
                            Log.d(TAG, "saveBoxToken exception")
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onRequestDefeat(data: ResponseBean<*>) {
                Log.e(TAG, "获取盒子登录token error")
            }
        })
        boxLoginRequest.sendPostRequest()
    }

    companion object {
        private const val TAG = "SDKConfigure"
    }

}
