package com.galravex.pay.callback

/**
 * Tells the pay screen how a payment handed to a pay SDK ended.
 */
interface PayCallback {
    fun payResultSuccess()

    fun payResultError()
}
