/*
 * Defines the SDK login endpoint on the shared base URL, with responses decoded by SdkRequest.
 */
package app.telribex.request

import com.galravex.telribex.util.TelriBexUrlConstant

internal class SdkLoginRequest : SdkRequest() {
    override fun setBaseUrl(): String {
        return TelriBexUrlConstant.baseUrl()
    }

    override fun setUrl(): String {
        return "/account/pb/api/app/user/v1/sdkLogin"
    }
}
