/*
 * Logs both outcomes of a multi-data report request; it changes no state and keeps nothing from
 * its constructor argument.
 */
package xqd.xqd.xqd.upload;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import apm.sdk.core.common.ApmLogger;

public class MultiReportCallBack extends AbsBaseRequest.CallBack<ResponseBean<Object>> {

    public MultiReportCallBack(ApmInitializer apmInitializer) {
    }

    @Override
    public void onRequestDefeat(ResponseBean response) {
        super.onRequestDefeat(response);
        ApmLogger.log("reportMultiData,onRequestDefeat,data=" + response);
    }

    @Override
    public void onRequestSuccess(ResponseBean<Object> response) {
        super.onRequestSuccess(response);
        ApmLogger.log("reportMultiData,onRequestSuccess,data=" + response);
    }
}
