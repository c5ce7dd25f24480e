/* STAND-IN: the cloud game SDK's init result listener. */
package com.sq.sdk.cloudgame;

public interface ISdkInitListener {
    void onInitSuccess();

    void onInitFail(int code, String msg);
}
