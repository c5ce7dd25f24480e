/*
 * Builds and sends monitoring events, and holds http_request events in a local database until the
 * init status is known. reportSingleData wraps an event type and its content with device, app and
 * user fields. While the init status is UNKNOWN it stores the event as JSON; otherwise it sends
 * the event through a LogShardsRequest if ReportFilter accepts its status code. reportDataFromDB
 * later reads the stored rows, filters each one, clears the table and sends the survivors in one
 * batch. SingletonHolder creates the single instance, which carries the URL blacklist and the
 * ApmInitializer used for token requests and callbacks.
 */
package com.galravex.apm;

import android.text.TextUtils;
import android.util.Log;

import com.mitenia.json.JsonConverter;
import com.galravex.apm.bean.ApmOptions;
import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.constant.DeviceInfoConstant;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.db.track.TrackLogEntity;
import com.galravex.lib.db.track.TrackLogSql;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.util.GMAppUtil;
import com.galravex.lib.util.deviceutils.GMAppVersionUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import apm.sdk.core.common.ApmLogger;
import apm.internal.core.common.InitStatus;
import apm.internal.core.common.NetStatus;
import apm.internal.core.monitor.http.ReportPayloads;
import apm.internal.core.report.ReportFilter;
import xqd.xqd.xqd.upload.ApmInitializer;
import xqd.xqd.xqd.upload.LogShardsRequest;
import xqd.xqd.xqd.upload.MultiReportCallBack;
import xqd.xqd.xqd.upload.SingleReportCallBack;
import xqd.xqd.xqd.upload.StsTokenRequest;

public class ReportDataManager {
    /**
     * After reportFilter drops one event whose URL equals the token URL, it clears this flag.
     */
    public boolean mIsRefreshToken = false;

    /**
     * Substrings of URLs that are never reported. The constructor fills this list.
     */
    private List<String> mBlackListUrls;
    private final ApmInitializer mApmRequestHelper = new ApmInitializer();

    /**
     * Adds the shared fields to the given map in place. Empty user or server ids are sent as the
     * text null, and missing options send empty strings. use_time is whole seconds since preInit,
     * so 125400 ms gives 125.
     */
    private void addBasicParams(Map<String, Object> originParams) {
        if (originParams == null) {
            originParams = new LinkedHashMap<>();
        }

        originParams.put("device", DeviceInfoConstant.getDeviceInfoV2(SDKContextHolder.getApplicationContext()));

        originParams.put("sdk_ver", "1.3.7");
        originParams.put("app_ver", GMAppVersionUtils.getVersionName(SDKContextHolder.getApplicationContext()));
        originParams.put("appid", SDKConstant.INSTANCE.getSDK_APP_ID());

        // The channel key is left out entirely when the channel is empty.
        if (!"".equals(SDKConstant.INSTANCE.getSDK_CHANNEL())) {
            originParams.put("channel", SDKConstant.INSTANCE.getSDK_CHANNEL());
        }

        originParams.put("app_package", HttpConstant.SDK_PACK_NAME);

        ApmOptions apmOptions = ApmManager.getApmOptions();

        originParams.put("user_id", apmOptions != null ? toNullString(apmOptions.userId) : "");
        originParams.put("server_id", apmOptions != null ? toNullString(apmOptions.serverId) : "");

        originParams.put("is_front", (GMAppUtil.isForeground) ? 1 : 0);

        originParams.put("use_time", (System.currentTimeMillis() - ApmManager.getStartSDKTime()) / 1000);
    }

    private void addBlackListUrl(String url) {
        if (mBlackListUrls == null) {
            mBlackListUrls = new ArrayList<>();
        }
        mBlackListUrls.add(url);
    }

    /**
     * Matches by substring, so any URL containing an entry is blocked. A null or empty URL never
     * matches.
     */
    private boolean checkBlackList(String url) {
        if (mBlackListUrls != null && !mBlackListUrls.isEmpty() && !TextUtils.isEmpty(url)) {
            for (String blackUrl : mBlackListUrls) {
                if (url.contains(blackUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static ReportDataManager get() {
        return ReportDataManager.SingletonHolder.instance;
    }

    private String toNullString(String s) {
        return TextUtils.isEmpty(s) ? "null" : s;
    }

    public void deleteAllDataForDB() {
        TrackLogSql.INSTANCE.delete();
    }

    public void reportDataFromDB() {
        // Rows whose JSON is empty, unparsable or lacks event_content get status code 0 and a null
        // URL, then go through the same checks.
        List<TrackLogEntity> trackLogEntities = TrackLogSql.INSTANCE.query();
        if (trackLogEntities != null && !trackLogEntities.isEmpty()) {

            List<String> mReportPayloads = new ArrayList<>();
            Object[] statusCode_Url;
            for (TrackLogEntity entity : trackLogEntities) {
                String paramJson = entity.getParamJson();
                if (!TextUtils.isEmpty(paramJson)) {
                    try {
                        JSONObject jsonObject = new JSONObject(paramJson);
                        JSONObject eventContent = jsonObject.optJSONObject("event_content");
                        if (eventContent != null) {
                            statusCode_Url = new Object[]{eventContent.optInt("status_code"), eventContent.optString("url")};
                        } else {
                            statusCode_Url = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        statusCode_Url = null;
                    }
                } else {
                    statusCode_Url = null;
                }

                int statusCode = 0;
                String url = null;
                if (statusCode_Url != null) {
                    statusCode = (int) statusCode_Url[0];
                    url = (String) statusCode_Url[1];
                }
                // A row is kept only if reportFilter lets its URL through and ReportFilter accepts
                // its status code.
                boolean dropped = reportFilter(url) || !ReportFilter.Holder.INSTANCE.isReportable(statusCode);
                if (!dropped) {
                    mReportPayloads.add(paramJson);
                    ApmLogger.log("db可上报：" + url);
                } else {
                    ApmLogger.log("db被过滤：" + url);
                }
            }
            // The table is cleared whether or not any rows were kept, so dropped rows are not
            // retried.
            TrackLogSql.INSTANCE.delete();

            if (!mReportPayloads.isEmpty()) {
                ApmLogger.log("reportMultiData,data=" + mReportPayloads);
                AbsBaseRequest request = new LogShardsRequest();
                request.setCallBack(new MultiReportCallBack(mApmRequestHelper));
                request.sendAliYunPostRequest(mReportPayloads);
            }
        }
    }

    /**
     * Returns true to drop. The checks run in order: no network permission drops everything, then
     * the blacklist applies, then the token URL is skipped once while mIsRefreshToken is set.
     */
    public boolean reportFilter(String url) {
        if (ApmManager.netStatus() == NetStatus.NO_PERMISSION) {
            Log.i("Apm_Log", "没有网络分析权限,url=" + url);
            return true;
        }

        if (checkBlackList(url)) {
            return true;
        }

        if (StsTokenRequest.stsTokenUrl.equals(url)) {
            if (mIsRefreshToken) {
                mIsRefreshToken = false;
                return true;
            }
        }
        return false;
    }

    public void reportSingleData(String eventType, Map<String, Object> eventContent, ApmInitializer.UploadListener uploadListener) {
        Map<String, Object> eventParams = new LinkedHashMap<>();
        eventParams.put("event_type", eventType);
        eventParams.put("event_content", eventContent);
        addBasicParams(eventParams);

        boolean isHttpRequest = "http_request".equals(eventType);
        // Before init finishes, http_request events are stored as JSON instead of sent, and
        // reportDataFromDB delivers them later. Other event types go out at once.
        if (isHttpRequest && ApmManager.initStatus() == InitStatus.UNKNOWN) {
            String json = JsonConverter.objectToJson(eventParams);
            TrackLogSql.INSTANCE.insert(json);
            eventParams.clear();
            return;
        }

        boolean reportable = true;
        // On this path only the status code filters http_request events; the URL checks in
        // reportFilter are not applied.
        if (isHttpRequest) {
            int statusCode = ReportPayloads.statusCodeOf(eventContent);
            reportable = ReportFilter.Holder.INSTANCE.isReportable(statusCode);
        }

        if (reportable) {
            ApmLogger.log("reportSingleData,params=" + eventParams);
            AbsBaseRequest request = new LogShardsRequest();
            request.setCallBack(new SingleReportCallBack(mApmRequestHelper, uploadListener));
            request.sendAliYunPostRequest(eventParams, false);
        }
    }

    /**
     * ApmManager.init calls this when either feature is allowed.
     */
    public void startStsTokenRequest() {
        mApmRequestHelper.init();
    }

    /**
     * Blocks the storage host and the token and policy endpoints, so calls to them are not
     * reported as events.
     */
    private ReportDataManager() {
        addBlackListUrl("aliyuncs.com");
        addBlackListUrl("/api/v1/app/stsToken");
        addBlackListUrl("/api/v1/app/upolicy");
    }

    public void release() {
    }

    public static final class SingletonHolder {
        public static final ReportDataManager instance = new ReportDataManager();
    }

}
