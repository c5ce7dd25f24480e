/*
 * STAND-IN: the one-click authorisation page of the Yidun stand-in (see QuickLogin): the masked
 * number and a login button; back cancels.
 */
package com.netease.nis.quicklogin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthPageActivity extends Activity {
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuickLogin login = QuickLogin.current();
        UnifyUiConfig config = login == null || login.uiConfig == null ? new UnifyUiConfig() : login.uiConfig;
        String mobile = login == null || login.mobile == null ? "" : login.mobile;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(config.navigationTitle);
        TextView number = new TextView(this);
        number.setText(mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4));
        Button loginBtn = new Button(this);
        loginBtn.setText(config.loginBtnText.isEmpty() ? "Login" : config.loginBtnText);
        loginBtn.setOnClickListener(v -> answer(true));
        root.addView(title);
        root.addView(number);
        root.addView(loginBtn);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        answer(false);
    }

    private void answer(boolean confirmed) {
        if (!answered && QuickLogin.current() != null) {
            answered = true;
            QuickLogin.current().finishAuth(confirmed);
        }
        finish();
    }
}
