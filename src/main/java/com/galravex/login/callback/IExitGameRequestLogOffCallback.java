package com.galravex.login.callback;

/**
 * Asks the game to leave play before the account is logged off.
 */
public interface IExitGameRequestLogOffCallback {
    void exitGameRequestLogOff();
}
