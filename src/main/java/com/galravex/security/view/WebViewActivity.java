package com.galravex.security.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galravex.lib.base.view.BaseActivity;
import com.galravex.lib.util.ProxyUtils;

/**
 * 网页: shows the page at the "url" extra (the agreements linked from the privacy dialog and the
 * account centre). With "close" set, a close button leads back to the screen below.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ProxyUtils.getLayout(this, "activity_web_view"));
        WebView webView = findViewById(ProxyUtils.getControl(this, "webView"));
        // Links and redirects stay in this page instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
        View close = findViewById(ProxyUtils.getControl(this, "tv_close"));
        close.setVisibility(getIntent().getBooleanExtra("close", false) ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
