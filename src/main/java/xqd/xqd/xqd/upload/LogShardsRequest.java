package xqd.xqd.xqd.upload;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

public class LogShardsRequest extends AbsBaseRequest {

    /**
     * Built once when the class is first loaded, so a logstore set later by init does not change
     * this path.
     */
    public static final String logPath = "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/shards/lb";

    @Override
    public String setUrl() {
        return logPath;
    }

    @Override
    public String setBaseUrl() {
        // Read on each call, so it picks up the apmUrl that init sets.
        return HttpConstant.apmUrl;
    }
}
