/*
 * STAND-IN: the look of the one-click authorisation page (see QuickLogin).
 */
package com.netease.nis.quicklogin;

public class UnifyUiConfig {
    String navigationTitle = "";
    String loginBtnText = "";

    public static class Builder {
        private final UnifyUiConfig config = new UnifyUiConfig();

        public Builder setNavigationTitle(String title) {
            config.navigationTitle = title;
            return this;
        }

        public Builder setLoginBtnText(String text) {
            config.loginBtnText = text;
            return this;
        }

        public UnifyUiConfig build() {
            return config;
        }
    }
}
