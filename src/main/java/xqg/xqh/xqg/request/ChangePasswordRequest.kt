/*
 * Change-password request for the changePwd path on the shared base URL.
 */
package xqg.xqh.xqg.request

/**
 * 修改密码
 */
class ChangePasswordRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/changePwd"
    }
}
