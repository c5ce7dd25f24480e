/*
 * Open request class for boxLogin, so subclasses can reuse or override it.
 */
package xqg.xqh.xqg.request

open class BoxLoginRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/boxLogin"
    }
}
