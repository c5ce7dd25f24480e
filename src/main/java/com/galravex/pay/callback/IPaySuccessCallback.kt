package com.galravex.pay.callback

/**
 * The game's pay callback, given to GMPayManager.getPayGame.
 */
interface IPaySuccessCallback {
    fun orderResultSuccess(order: String, payType: Int)

    fun orderResultError(error: String)

    fun payResultSuccess(payType: Int, order: String)

    fun payResultError(error: String)
}
