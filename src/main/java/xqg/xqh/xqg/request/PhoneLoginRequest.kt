/*
 * Subclass of LoginV2Request that replaces its path with v4a/phoneLogin.
 */
package xqg.xqh.xqg.request

class PhoneLoginRequest : LoginV2Request() {

    override fun setUrl(): String {
        return "/api/user/v4a/phoneLogin"
    }
}
