/*
 * Gathers details of each network request per url and uploads them as "http_request" events.
 * recordRequest and recordResponse fill the same per-url map in requestInfos, and flush walks
 * every entry to drop or upload it. A successful upload empties the map in place rather than
 * removing it, and the other calls treat an empty map as absent.
 */
package xqd.xqd.xqd.report;

import android.util.Base64;

import com.mitenia.json.JsonConverter;
import com.galravex.apm.ApmManager;
import com.galravex.apm.ReportDataManager;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import apm.sdk.core.common.ApmLogger;
import apm.internal.core.common.InitStatus;
import apm.sdk.core.crash.util.ApmUtils;
import xqd.xqd.xqd.upload.ApmInitializer;

/**
 * 网络请求指标上报控制
 */
public class RequestMetrics {
    //服务器上报
    public final Map<String, Map<String, Object>> requestInfos = new HashMap<>();
    //请求开始时间，按 url 记录
    public final Map<String, Long> startTimes = new HashMap<>();

    /**
     * The clientName argument is not kept, and both maps start empty.
     */
    public RequestMetrics(String clientName) {
    }


    /**
     * 服务器响应时间
     */
    public void recordResponse(String url, String ip) {
        // The entry is created on first use, or anew once an upload has emptied it, and tagged with
        // its url, so recordResponse and recordRequest may come in either order.
        Map<String, Object> info = requestInfos.get(url);
        if (info == null || info.isEmpty()) {
            info = new HashMap<>();
            info.put("url", url);
            requestInfos.put(url, info);
        }
        info.put("service_ip", ip);

        // Elapsed time is now minus this url's start stamp. For example, a stamp of 5000 read at
        // 5350 gives 350; with no stamp the time stays 0.
        Long stamp = startTimes.get(url);
        long time = 0;
        if (stamp != null) {
            time = System.currentTimeMillis() - stamp;
        }
        info.put("response_time", time);
    }


    /**
     * 记录请求参数
     */
    public void recordRequest(String url, String requestBody, Map<String, List<String>> requestHeader) {
        Map<String, Object> map = requestInfos.get(url);
        if (map == null || map.isEmpty()) {
            map = new HashMap<>();
            map.put("url", url);
            requestInfos.put(url, map);
        }

        String requestBodyStr = "";
        if (requestBody != null) {
            // The body is cut to 1024 chars, then UTF-8 encoded and Base64'd without line breaks,
            // so a long ASCII body gives 1024 bytes and a 1368-character field; a null body is
            // stored as an empty string.
            final int MAX_LENGTH = 1024;
            if (requestBody.length() > MAX_LENGTH) {
                requestBody = requestBody.substring(0, MAX_LENGTH);
            }
            byte[] bytes = requestBody.getBytes(StandardCharsets.UTF_8);
            requestBodyStr = new String(Base64.encode(bytes, Base64.NO_WRAP));
        }
        map.put("request_body", requestBodyStr);

        String requestHeaderStr = "";
        // Null or empty headers store an empty string, so both request fields are always present
        // after this call.
        if (requestHeader != null && !requestHeader.isEmpty()) {
            requestHeaderStr = JsonConverter.objectToJson(requestHeader);
        }
        map.put("request_header", requestHeaderStr);
    }


    public final void flush() {
        if (requestInfos.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, Map<String, Object>>> iterator = requestInfos.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<String, Object>> next = iterator.next();
            String url = next.getKey();
            Map<String, Object> info = next.getValue();
            // An empty map is an entry already sent and cleared, so it is skipped rather than sent
            // again.
            if (info == null || info.isEmpty()) {
                continue;
            }
            if (ReportDataManager.get().reportFilter(url)) {
                iterator.remove();
                info.clear();
                continue;
            }

            // A code from 1 to 399 is dropped only after init is DONE and while reportAllRequests
            // is off; otherwise, and for 0 or below or 400 and up, the entry is uploaded.
            int code = ApmUtils.getStatusCode(info);
            RequestMonitor monitor = RequestMonitor.Holder.INSTANCE;
            //初始化完成后，正常响应的请求不上报
            if (code > 0 && code < 400 && !monitor.reportAllRequests
                    && ApmManager.initStatus() == InitStatus.DONE) {
                iterator.remove();
                info.clear();
                continue;
            }

            ApmLogger.log("report,url=" + url);
            // Success clears the map so the next flush skips it; a failure leaves it whole, so the
            // next flush sends it again.
            ReportDataManager.get().reportSingleData("http_request", info, new ApmInitializer.UploadListener() {
                @Override
                public void onSuccess() {
                    info.clear();
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }
}
