/* STAND-IN: the cloud game SDK's loading screen settings; kept, not shown. */
package com.sq.sdk.cloudgame;

import android.view.View;

public class LoadingUIConfig {
    public View startLoadingView;
}
