/*
 * Open request for v4a/loginv2; PhoneLoginRequest extends it with another path.
 */
package xqg.xqh.xqg.request

open class LoginV2Request : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/v4a/loginv2"
    }
}
