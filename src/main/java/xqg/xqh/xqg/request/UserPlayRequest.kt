/*
 * Request for the user_play path on the login base URL.
 */
package xqg.xqh.xqg.request

class UserPlayRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/user_play"
    }
}
