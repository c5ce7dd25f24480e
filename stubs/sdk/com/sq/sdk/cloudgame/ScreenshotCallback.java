/* STAND-IN: the cloud game SDK's screenshot result callback. */
package com.sq.sdk.cloudgame;

public interface ScreenshotCallback {
    boolean onResult(int code, String msg);
}
