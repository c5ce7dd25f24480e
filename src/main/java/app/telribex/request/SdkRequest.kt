/*
 * Base request that rewrites a JSON response by decrypting its data field into a typed value
 * before the base class consumes it.
 */
package app.telribex.request

import android.text.TextUtils
import android.util.Log
import com.galravex.telribex.base.network.AbsBaseRequest
import com.galravex.telribex.util.EncryptUtils
import org.json.JSONArray
import org.json.JSONObject

abstract class SdkRequest : AbsBaseRequest() {
    private val mTag = "SDKTelriBex"
    private var SUCCESS_CODE = 200
    override fun decryptResponseSource(responseSource: String?): String {
        Log.i(mTag, "r:" + responseSource)
        try {
            if (TextUtils.isEmpty(responseSource)) return ""
            val jo = JSONObject(responseSource)
            // optInt gives 0 when code is absent, so such responses, like any non-200 code, pass
            // through unchanged.
            if (jo.optInt("code") != SUCCESS_CODE) {
                return responseSource!!
            }
            val ds = jo.optString("data")
            // Empty, boolean or empty-container payloads are treated as already plain and kept as
            // received.
            if (TextUtils.isEmpty(ds) || ds == "true" || ds == "false" || ds == "[]" || ds == "{}") {
                return responseSource!!.also { decryptResponseSource = it }
            }
            var decrypt = EncryptUtils.decrypt(ds)
            if (decrypt == "true" || decrypt == "false") {
                jo.put("data", decrypt.toBoolean())
            } else if (decrypt.startsWith("{")) {
                jo.put("data", JSONObject(decrypt))
            } else if (decrypt.startsWith("[")) {
                jo.put("data", JSONArray(decrypt))
            } else {
                // A decrypted quoted string loses its quotes, so "abc" becomes abc before it is
                // stored.
                if (!TextUtils.isEmpty(decrypt) && decrypt.startsWith("\"") && decrypt.endsWith("\"")) {
                    decrypt = decrypt.substring(1, decrypt.length - 1)
                }
                jo.put("data", decrypt)
            }
            decryptResponseSource = jo.toString()
            return decryptResponseSource
        } catch (e: Exception) {
            // Malformed JSON or a failed decrypt falls back to the raw response text.
            e.printStackTrace()
        }
        return responseSource!!
    }

    /**
     * Holds the last rewritten or passed-through body; the non-200 path does not update it.
     */
    var decryptResponseSource: String = ""


}
