/* STAND-IN: the cloud game SDK's start settings (credentials, device, UI, listener); kept as given. */
package com.sq.sdk.cloudgame;

import java.util.List;

public class StartConfig {
    public String clientToken;
    public String clientSecretKey;
    public String pkgName;
    public String userId;
    public String userPhoneId;
    public int bindStatus;
    public String instanceId;
    public String deviceId;
    public List<String> deviceNameList;
    public long regionId;
    public String domainName;
    public FloatUIConfig floatUIConfig;
    public LoadingUIConfig loadingUIConfig;
    public DialogUIConfig dialogUIConfig;
    public int orientation;
    public String gameConfig;
    public ICloudSdkListener listener;

    public static class Builder {
        private final StartConfig config = new StartConfig();

        public Builder(String clientToken, String clientSecretKey) {
            config.clientToken = clientToken;
            config.clientSecretKey = clientSecretKey;
        }

        public Builder setPkgName(String v) { config.pkgName = v; return this; }

        public Builder setUserId(String v) { config.userId = v; return this; }

        public Builder setUserPhoneId(String v) { config.userPhoneId = v; return this; }

        public Builder setBindStatus(int v) { config.bindStatus = v; return this; }

        public Builder setInstanceId(String v) { config.instanceId = v; return this; }

        public Builder setDeviceId(String v) { config.deviceId = v; return this; }

        public Builder setDeviceNameList(List<String> v) { config.deviceNameList = v; return this; }

        public Builder setRegionId(long v) { config.regionId = v; return this; }

        public Builder setDomainName(String v) { config.domainName = v; return this; }

        public Builder customizeFloatUiConfig(FloatUIConfig v) { config.floatUIConfig = v; return this; }

        public Builder setLoadingUIConfig(LoadingUIConfig v) { config.loadingUIConfig = v; return this; }

        public Builder setDialogUIConfig(DialogUIConfig v) { config.dialogUIConfig = v; return this; }

        public Builder setOrientation(int v) { config.orientation = v; return this; }

        public Builder setGameConfig(String v) { config.gameConfig = v; return this; }

        public Builder setListener(ICloudSdkListener v) { config.listener = v; return this; }

        public StartConfig create() { return config; }
    }
}
