/* STAND-IN: the cloud game SDK's float menu event listener. */
package com.sq.sdk.cloudgame;

public interface IFloatUIEventListener {
    void onFloatMenuVisible(boolean visible);
}
