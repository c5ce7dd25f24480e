/*
 * Request for the modifyPassword path, which it shares with ModifyPasswordLegacyRequest.
 */
package xqg.xqh.xqg.request

class ModifyPasswordRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/modifyPassword"
    }
}
