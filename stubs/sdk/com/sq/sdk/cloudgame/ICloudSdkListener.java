/* STAND-IN: the cloud game SDK's session listener (messages, custom menu clicks, payments). */
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.view.View;

public interface ICloudSdkListener {
    boolean onMessage(int code, String message);

    boolean onMenuClick(Context context, View view);

    boolean onPayment(Context context, String payment);
}
