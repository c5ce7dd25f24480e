/*
 * Request for modifyPassword, the same path that ModifyPasswordRequest uses.
 */
package xqg.xqh.xqg.request

class ModifyPasswordLegacyRequest : BaseLoginRequest() {

    override fun setUrl(): String {
        return "/api/user/modifyPassword"
    }
}
