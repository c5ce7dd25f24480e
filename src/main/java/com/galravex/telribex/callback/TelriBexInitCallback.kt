package com.galravex.telribex.callback

/**
 * The game's callback for SDKTelriBexManager.init: success once the cloud SDK is ready, errors with
 * the server's or the SDK's code, and payment strings from the cloud app.
 */
interface TelriBexInitCallback {
    fun initSuccess()

    fun initError(code: Int, msg: String?)

    fun payment(payment: String)
}
