/*
 * Request under /api/data rather than /api/user, still on the login base URL.
 */
package xqg.xqh.xqg.request

class FindAntiTextRequest : BaseLoginRequest() {

    override fun setUrl(): String {
        return "/api/data/findAntiText"
    }
}
