/*
 * Open request pointing at the cheackAuthentication path on the login base URL.
 */
package xqg.xqh.xqg.request

open class CheckAuthenticationRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/cheackAuthentication"
    }
}
