package com.galravex.pay.wechat;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of the H5 pay page.
 */
public class GMPayWebView extends WebView {
	public GMPayWebView(Context context) {
		super(context);
	}
}
