/*
 * Registration request; RegisterModel sends it with the caller's form parameters.
 */
package xqg.xqh.xqg.request

class RegisterRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/reg"
    }
}
