/*
 * Hosts a payment web page in a WebView and routes the links it meets. onCreate builds the WebView
 * with JavaScript and DOM storage on and installs a PayWebViewClient bound to this activity. It
 * then loads the "URL" extra, adding a Referer header made of only the scheme and host of the
 * "referer" extra when one is given. handleUrlLoading decides for each link whether Alipay's
 * PayTask takes it, an installed WeChat or Alipay app opens it, or the WebView keeps loading it.
 * Handing off to an app, or getting a PayTask result, closes the activity.
 */
package com.galravex.pay.wechat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.galravex.lib.base.view.BaseActivity;
import com.galravex.lib.util.GMToastUtils;
import com.galravex.lib.util.ProxyUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import com.alipay.sdk.util.H5PayResultModel;
import pay.support.PackageChecker;
import sdk.pay.common.web.PayWebViewClient;

public class WechatPayWebActivity extends BaseActivity {

	public static final int PAY_RESULT_CODE = 0;

	public WebView webView;

	@Override
	public void onBackPressed() {
		// Back walks the page history first, so a multi-step payment page needs one press per page
		// before the activity itself closes.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new GMPayWebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new PayWebViewClient(this));
		setContentView(webView);
		Intent intent = getIntent();
		String url = intent.getStringExtra("URL");
		String referer = intent.getStringExtra("referer");
		if (!TextUtils.isEmpty(referer)) {
			String host = null;
			try {
				URL _url = new URL(referer);
				host = _url.getProtocol() + "://" + _url.getHost();
			} catch (Exception e) {
				// On a malformed referer the activity closes with a failure toast, and host stays
				// null, so the check below loads nothing.
				finish();
				GMToastUtils.show(getString(ProxyUtils.getString(this, "xqhy_pay_fail")));
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(host)) {
				Map<String, String> extraHeaders = new HashMap<>();
				extraHeaders.put("Referer", host);
				webView.loadUrl(url, extraHeaders);
			}
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	// 支付宝网页支付交给 PayTask 拦截，微信/支付宝客户端链接在已安装时跳转到对应应用，其余链接在页面内继续加载
	public final void handleUrlLoading(WebView view, String url) {
		if (url.startsWith("http://mclient.alipay.com") || url.startsWith("https://mclient.alipay.com")) {
			// PayTask decides whether it can take over the Alipay H5 page; when it does, its
			// result arrives in onPayResult, which closes this screen.
			boolean isIntercepted = new PayTask(this).payInterceptorWithUrl(url, true, result -> onPayResult(result));
			if (!isIntercepted) {
				view.loadUrl(url);
			}
		} else if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://dl/business/?")) {
			boolean isInstalled = PackageChecker.Companion
					.isInstalled(this, getString(ProxyUtils.getString(this, "xqhy_pay_wechat_package")));
			if (isInstalled) {

				Log.d("WechatPayWebActivity", "urlLoading,2");

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				// The activity is finished right after the handoff, so it is not left on the back
				// stack behind the WeChat app.
				startActivity(intent);
				finish();
			} else {
				Log.d("WechatPayWebActivity", "urlLoading,4");
				view.loadUrl(url);
			}
		} else if (url.startsWith("alipays:")) {
			boolean isInstalled = PackageChecker.Companion
					.isInstalled(this, getString(ProxyUtils.getString(this, "xqhy_pay_alipay_package")));
			// With no Alipay app installed nothing is loaded, so the WebView stays on its current
			// page.
			if (isInstalled) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
				finish();
			}
		} else {
			Log.d("WechatPayWebActivity", "urlLoading,4");
			view.loadUrl(url);
		}
	}

	/**
	 * Any PayTask result closes the activity; the result model is not inspected.
	 */
	private void onPayResult(H5PayResultModel result) {
		finish();
	}
}
