/*
 * Request for verifyCodeV2; verifyCodeV3 has its own class.
 */
package xqg.xqh.xqg.request

class VerifyCodeV2Request : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/verifyCodeV2"
    }
}
