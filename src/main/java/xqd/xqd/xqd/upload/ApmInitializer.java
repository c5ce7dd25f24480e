/*
 * Fetches upload credentials and sends crash files. init posts for an STS token, and its success
 * handler stores the credentials in SDKConstant, builds the log base URL, marks init DONE and
 * replays stored data. It then deletes or collects crash files depending on crash permission.
 * Collected files go to the one-argument uploadCrash, which asks for a policy; AlyPolicyCallBack
 * then calls the two-argument uploadCrash, which posts each file separately.
 */
package xqd.xqd.xqd.upload;

import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;
import com.galravex.apm.bean.AlyPolicy;
import com.galravex.apm.bean.StsToken;
import com.galravex.apm.crash.xcrash.XCrash;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import apm.internal.core.common.CrashStatus;
import apm.internal.core.common.InitStatus;
import apm.sdk.core.crash.CrashManager;
import apm.sdk.core.crash.util.ApmUtils;
import apm.sdk.core.crash.util.CrashFileFilter;
import apm.sdk.core.crash.util.FileComparator;

public class ApmInitializer {

    /**
     * SingleReportCallBack forwards each report's outcome here; RequestMetrics uses onSuccess to
     * clear an entry it has sent.
     */
    public interface UploadListener {
        void onSuccess();

        void onFailure();
    }

    void uploadCrash(AlyPolicy policy, File[] files) {
        if (policy == null || files == null || files.length == 0) return;

        for (File file : files) {
            if (file == null || !file.exists()) continue;

            final long fileLength = file.length();
            // A zero-length file has nothing to send, so it is deleted and skipped.
            if (fileLength <= 0) {
                CrashManager.Holder.INSTANCE.deleteCrashFile(file);
                continue;
            }

            // LinkedHashMap keeps insertion order, so the fields are handed over as key id,
            // policy, signature, key and, last, the file.
            Map<String, Object> params = new LinkedHashMap<>();
            params.put("OSSAccessKeyId", policy.getOssAccessKeyId());
            params.put("policy", policy.getPolicy());
            params.put("Signature", policy.getSignature());
            // The key replaces "${filename}" with this file's name: "crash/${filename}" and
            // "a.java.crash" give "crash/a.java.crash". A null key becomes an empty string.
            // CrashUploadCallBack reuses the key for log_url.
            String logSuffix = policy.getKey();
            if (logSuffix != null) {
                logSuffix = logSuffix.replace("${filename}", file.getName());
            } else {
                logSuffix = "";
            }
            params.put("key", logSuffix);
            params.put("file", file);

            UploadRequest request = new UploadRequest();
            request.baseUrl = policy.getEndpoint();
            request.setCallBack(new CrashUploadCallBack(this, file, policy, logSuffix));
            request.sendFilePostRequest(params);
        }
    }

    public void init() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("module", "apm");

        StsTokenRequest stsTokenRequest = new StsTokenRequest();
        stsTokenRequest.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<StsToken>>() {
            @Override
            public void onRequestDefeat(ResponseBean data) {
                super.onRequestDefeat(data);
            }

            @Override
            public void onRequestSuccess(ResponseBean<StsToken> data) {
                super.onRequestSuccess(data);
                if (data != null && data.getData() != null) {
                    StsToken stsToken = data.getData();
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_ID(stsToken.accessKeyId);
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET(stsToken.accessKeySecret);
                    SDKConstant.INSTANCE.setALIYUN_SECURITY_TOKEN(stsToken.securityToken);
                    SDKConstant.INSTANCE.setALIYUN_PROJECT(stsToken.project);
                    SDKConstant.INSTANCE.setALIYUN_ENDPOINT(stsToken.endpoint);
                    SDKConstant.INSTANCE.setALIYUN_LOGSTORE_APM(stsToken.logStore);

                    HttpConstant.apmUrl = "https://" + SDKConstant.INSTANCE.getALIYUN_PROJECT() + "." + SDKConstant.INSTANCE.getALIYUN_ENDPOINT();

                    // Setting DONE is what lets RequestMetrics.flush start dropping requests that
                    // succeeded.
                    ApmManager.setInitStatus(InitStatus.DONE);
                    ReportDataManager.get().reportDataFromDB();

                    //上传crash相关
                    final CrashManager crashManager = CrashManager.Holder.INSTANCE;
                    // Without crash permission, all three crash file kinds are deleted without
                    // being sent; any other status leaves them alone.
                    if (ApmManager.crashStatus() == CrashStatus.NO_PERMISSION) {
                        ApmUtils.deleteCrashFiles(new String[]{".java.crash", ".native.crash", ".anr.crash"});
                    } else if (ApmManager.crashStatus() == CrashStatus.HAS_PERMISSION) {
                        String[] suffixes = {".java.crash", ".native.crash", ".anr.crash"};
                        String logDir = XCrash.getLogDir();
                        File[] files;
                        // A null log dir, a path that is not a directory, or a null from listFiles
                        // (returned on an I/O error) each become an empty array, so no policy is
                        // requested.
                        if (logDir == null) {
                            files = new File[0];
                        } else {
                            File dir = new File(logDir);
                            if (dir.exists() && dir.isDirectory()) {
                                files = dir.listFiles(new CrashFileFilter(suffixes));
                                if (files == null) {
                                    files = new File[0];
                                } else {
                                    Arrays.sort(files, new FileComparator());
                                }
                            } else {
                                files = new File[0];
                            }
                        }
                        if (files.length > 0) {
                            // This goes through the CrashManager's ApmInitializer, not this
                            // instance, so the policy callback is bound to that object.
                            crashManager.apmInitializer.uploadCrash(files);
                        }
                    }
                }
            }
        });
        stsTokenRequest.sendPostJsonRequest(params);
    }


    private void uploadCrash(File[] files) {
        if (files.length == 0) return;
        Map<String, Object> params = new LinkedHashMap<>();
        // One file sends "false" and two or more send "true".
        params.put("multi", files.length == 1 ? "false" : "true");

        AlyPolicyRequest alyPolicyRequest = new AlyPolicyRequest();
        alyPolicyRequest.setCallBack(new AlyPolicyCallBack(this, files));
        alyPolicyRequest.sendPostJsonRequest(params);
    }
}
