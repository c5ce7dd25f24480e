/*
 * Open request for loadSdkData; LoginStorage sends it after every saved login.
 */
package xqg.xqh.xqg.request

open class LoadSdkDataRequest : BaseLoginRequest() {
    override fun setUrl(): String {
        return "/api/user/loadSdkData"
    }
}
