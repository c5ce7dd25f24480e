package com.galravex.login.callback

/**
 * Set by the game: the account-log-off row was pressed. The game checks its own state and answers
 * with SDKLoginManager.setAccountLogOffCheck.
 */
interface IClickAccountLogOffCallback {
    fun clickAccountLogOff()
}
