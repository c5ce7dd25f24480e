/* STAND-IN: the cloud game SDK's dialog settings; kept, not shown. */
package com.sq.sdk.cloudgame;

public class DialogUIConfig {
    public int customizeDialogXmlId;
    public String titleAlert;
    public String cancelColor;
    public AlertTextDefine alertTextDefine;

    public static class AlertTextDefine {
        public String[] btn_exit;
        public String[] idle_foreground_tips;
    }
}
