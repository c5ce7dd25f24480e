/*
 * Passes the outcome of one report upload to an optional UploadListener. When the server answers
 * 401, it sets ReportDataManager's mIsRefreshToken and reruns owner.init to fetch a fresh STS
 * token.
 */
package xqd.xqd.xqd.upload;

import com.galravex.apm.ReportDataManager;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import apm.sdk.core.common.ApmLogger;

public class SingleReportCallBack extends AbsBaseRequest.CallBack<ResponseBean<Object>> {

    public final ApmInitializer owner;
    public final ApmInitializer.UploadListener listener;

    public SingleReportCallBack(ApmInitializer owner, ApmInitializer.UploadListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        ApmLogger.log("reportSingleData,onRequestDefeat,data=" + data);
        // The listener hears of the failure before the 401 check, so it is told even when the
        // reply is null.
        if (listener != null) {
            listener.onFailure();
        }
        if (data == null) {
            return;
        }

        if (data.getCode() == 401) {
            ReportDataManager.get().mIsRefreshToken = true;
            owner.init();
        }
    }

    @Override
    public void onRequestSuccess(ResponseBean<Object> data) {
        super.onRequestSuccess(data);
        ApmLogger.log("reportSingleData,onRequestSuccess,data=" + data);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
