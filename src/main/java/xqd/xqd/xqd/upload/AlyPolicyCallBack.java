/*
 * Receives the upload-policy reply for a batch of crash files and, on success, hands the policy
 * and the same files back to ApmInitializer, which uploads them one by one.
 */
package xqd.xqd.xqd.upload;

import com.galravex.apm.bean.AlyPolicy;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.io.File;

import apm.sdk.core.common.ApmLogger;

public class AlyPolicyCallBack extends AbsBaseRequest.CallBack<ResponseBean<AlyPolicy>> {

    public final ApmInitializer owner;

    /**
     * 包含了需要上传的crash文件
     */
    public final File[] files;

    public AlyPolicyCallBack(ApmInitializer owner, File[] files) {
        this.owner = owner;
        this.files = files;
    }

    @Override
    public void onRequestDefeat(ResponseBean response) {
        super.onRequestDefeat(response);
        ApmLogger.log("alyPolicyRequest,onRequestDefeat,data=" + response);
    }

    @Override
    public void onRequestSuccess(ResponseBean<AlyPolicy> response) {
        super.onRequestSuccess(response);
        ApmLogger.log("alyPolicyRequest,onRequestSuccess,data=" + response);
        // Only a non-null reply with code 200 goes on; any other reply, like a defeat, is just
        // logged and nothing is uploaded.
        if (response == null || response.getCode() != 200) return;

        owner.uploadCrash(response.getData(), files);
    }
}
