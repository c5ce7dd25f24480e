package com.galravex.login.callback;

/**
 * The game checks whether the account may be logged off; its answer goes back through
 * SDKLoginManager.setAccountLogOffCheck (logOffCode).
 */
public interface IClickAccountLogOffCallback {
    void clickAccountLogOff();
}
