/*
 * Names the upload-policy endpoint, a fixed path on the appraisal base URL, which ApmInitializer
 * posts to before it uploads crash files.
 */
package xqd.xqd.xqd.upload;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

public class AlyPolicyRequest extends AbsBaseRequest {

    @Override
    public String setUrl() {
        return "/api/v1/app/upolicy";
    }

    @Override
    public String setBaseUrl() {
        return HttpConstant.appraisalUrl;
    }
}
