/*
 * Request for the forgetPasswordV3 path on the login base URL.
 */
package xqg.xqh.xqg.request

class ForgetPasswordRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/forgetPasswordV3"
    }
}
