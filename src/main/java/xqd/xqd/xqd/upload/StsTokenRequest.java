/*
 * Names the STS token endpoint on the appraisal base URL that ApmInitializer.init posts to;
 * stsTokenUrl joins the same two parts once, when the class loads.
 */
package xqd.xqd.xqd.upload;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

public class StsTokenRequest extends AbsBaseRequest {

    public static final String stsTokenUrl = HttpConstant.appraisalUrl + "/api/v1/app/stsToken";

    @Override
    public String setUrl() {
        return "/api/v1/app/stsToken";
    }

    @Override
    public String setBaseUrl() {
        return HttpConstant.appraisalUrl;
    }
}
