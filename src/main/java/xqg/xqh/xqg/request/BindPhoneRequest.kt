/*
 * Request for the bindPhone path, resolved against BaseLoginRequest's base URL.
 */
package xqg.xqh.xqg.request

class BindPhoneRequest: BaseLoginRequest(){

    override fun setUrl(): String {
        return "/api/user/bindPhone"
    }

}
