/*
 * Defines the online-time check endpoint on the shared base URL; response decoding comes from
 * SdkRequest.
 */
package app.telribex.request

import com.galravex.telribex.util.TelriBexUrlConstant

class OnlineTimeCheckRequest : SdkRequest() {
    override fun setUrl(): String {
        return "/account/df/api/app/user/v1/onlineTimeCheck"
    }

    override fun setBaseUrl(): String {
        return TelriBexUrlConstant.baseUrl()
    }

}
