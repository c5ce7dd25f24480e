/*
 * STAND-IN: Reyun tracking SDK's init parameters (ad attribution service), not the real one.
 */
package com.reyun.tracking.sdk;

public class InitParameters {
    public String appKey;
    public String channelId;
}
