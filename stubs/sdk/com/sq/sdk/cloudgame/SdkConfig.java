/* STAND-IN: the cloud game SDK's init settings; kept as given. */
package com.sq.sdk.cloudgame;

public class SdkConfig {
    public enum CloudEnv { SQC }

    public CloudEnv env;
    public boolean supportH265;
    public boolean enableLog;
    public boolean permissionCheck;
    public CloudType cloudType;
    public String businessChannelCode;
    public ISdkInitListener initListener;

    public static class Builder {
        private final SdkConfig config = new SdkConfig();

        public Builder(CloudEnv env) {
            config.env = env;
        }

        public Builder setSupportH265(boolean v) {
            config.supportH265 = v;
            return this;
        }

        public Builder setEnableLog(boolean v) {
            config.enableLog = v;
            return this;
        }

        public Builder setPermissionCheck(boolean v) {
            config.permissionCheck = v;
            return this;
        }

        public Builder setCloudType(CloudType v) {
            config.cloudType = v;
            return this;
        }

        public Builder setBusinessChannelCode(String v) {
            config.businessChannelCode = v;
            return this;
        }

        public Builder setSdkInitListener(ISdkInitListener v) {
            config.initListener = v;
            return this;
        }

        public SdkConfig create() {
            return config;
        }
    }
}
