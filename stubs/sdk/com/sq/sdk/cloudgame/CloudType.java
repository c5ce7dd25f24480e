/* STAND-IN: the cloud game SDK's cloud types. */
package com.sq.sdk.cloudgame;

public enum CloudType {
    CLOUD_TYPE_GAME, CLOUD_TYPE_APP
}
