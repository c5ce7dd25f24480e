/*
 * Request for the verifyCodeV3 path on the login base URL.
 */
package xqg.xqh.xqg.request

class VerifyCodeV3Request : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/verifyCodeV3"
    }
}
