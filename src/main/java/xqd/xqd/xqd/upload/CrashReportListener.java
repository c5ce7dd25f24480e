package xqd.xqd.xqd.upload;

import java.util.Map;

import apm.sdk.core.common.ApmLogger;
import apm.sdk.core.crash.CrashManager;

/**
 * Deletes the crash file once its "crash" report is sent; a failed report keeps it for the next
 * init.
 */
public class CrashReportListener implements ApmInitializer.UploadListener {
    private final CrashUploadCallBack owner;
    private final Map<String, Object> crashInfo;

    public CrashReportListener(CrashUploadCallBack owner, Map<String, Object> crashInfo) {
        this.owner = owner;
        this.crashInfo = crashInfo;
    }

    @Override
    public void onSuccess() {
        CrashManager.Holder.INSTANCE.deleteCrashFile(owner.file);
    }

    @Override
    public void onFailure() {
        ApmLogger.log("crash report failed,kept " + owner.file + ",data=" + crashInfo);
    }
}
