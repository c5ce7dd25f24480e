package com.galravex.login.callback

/**
 * Set by the game: the player confirmed log-off during play, so the game should leave play first.
 */
interface IExitGameRequestLogOffCallback {
    fun exitGameRequestLogOff()
}
