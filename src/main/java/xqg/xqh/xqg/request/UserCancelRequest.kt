/*
 * Open request for the userCancel path on the login base URL.
 */
package xqg.xqh.xqg.request

open class UserCancelRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/userCancel"
    }
}
