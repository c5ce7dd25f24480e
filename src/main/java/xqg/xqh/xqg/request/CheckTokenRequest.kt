/*
 * Request for the v4a checkToken path on the login base URL.
 */
package xqg.xqh.xqg.request

class CheckTokenRequest : BaseLoginRequest(){
    override fun setUrl(): String {
        return "/api/user/v4a/checkToken"
    }
}
