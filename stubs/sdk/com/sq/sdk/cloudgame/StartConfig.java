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
        private final StartConfig c = new StartConfig();

        public Builder(String clientToken, String clientSecretKey) {
            c.clientToken = clientToken;
            c.clientSecretKey = clientSecretKey;
        }

        public Builder setPkgName(String v) { c.pkgName = v; return this; }

        public Builder setUserId(String v) { c.userId = v; return this; }

        public Builder setUserPhoneId(String v) { c.userPhoneId = v; return this; }

        public Builder setBindStatus(int v) { c.bindStatus = v; return this; }

        public Builder setInstanceId(String v) { c.instanceId = v; return this; }

        public Builder setDeviceId(String v) { c.deviceId = v; return this; }

        public Builder setDeviceNameList(List<String> v) { c.deviceNameList = v; return this; }

        public Builder setRegionId(long v) { c.regionId = v; return this; }

        public Builder setDomainName(String v) { c.domainName = v; return this; }

        public Builder customizeFloatUiConfig(FloatUIConfig v) { c.floatUIConfig = v; return this; }

        public Builder setLoadingUIConfig(LoadingUIConfig v) { c.loadingUIConfig = v; return this; }

        public Builder setDialogUIConfig(DialogUIConfig v) { c.dialogUIConfig = v; return this; }

        public Builder setOrientation(int v) { c.orientation = v; return this; }

        public Builder setGameConfig(String v) { c.gameConfig = v; return this; }

        public Builder setListener(ICloudSdkListener v) { c.listener = v; return this; }

        public StartConfig create() { return c; }
    }
}
