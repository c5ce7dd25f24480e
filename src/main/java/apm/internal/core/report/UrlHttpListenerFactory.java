/*
 * Creates one event listener for each request of the client: a request whose url reportFilter
 * reports as true gets an empty listener, every other request gets its own RequestMetrics. That
 * listener's events build the record by url: callStart stores url and method, connectStart the
 * time, connectEnd the host's IP, requestEnd the body and headers, responseStart the status code,
 * and callEnd the response size before flushing. A failed call flushes whatever had been recorded.
 */
package apm.internal.core.report;

import com.galravex.apm.ReportDataManager;
import com.mitenia.EventListener;
import com.mitenia.Request;
import com.mitenia.Response;

import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import xqd.xqd.xqd.report.RequestMetrics;

/**
 * Watches the calls of the SDK's own client (com.mitenia), as OKHttpListener watches a game's
 * OkHttp: one RequestMetrics a call, flushed when the call ends or fails. Calls whose url the
 * report filter skips get a listener that records nothing.
 */
public class UrlHttpListenerFactory implements EventListener.Factory {

    @Override
    public EventListener create(Request request) {
        // A true result means the url is excluded from reporting.
        if (ReportDataManager.get().reportFilter(request.url())) {
            // Overrides nothing, so each event goes to EventListener's own methods and nothing is
            // recorded.
            return new EventListener() {
            };
        }
        return new Listener();
    }

    private static final class Listener extends EventListener {
        /**
         * A new metrics object per call, labelled "urlHttp", so calls never share a record.
         */
        private final RequestMetrics mHttpEventData = new RequestMetrics("urlHttp");

        @Override
        public void callStart(Request request) {
            Map<String, Object> requestInfo = new HashMap<>();
            requestInfo.put("url", request.url());
            requestInfo.put("method", request.method());
            // Keyed by url: later events of this call find the same map through request.url().
            mHttpEventData.requestInfos.put(request.url(), requestInfo);
        }

        @Override
        public void connectStart(Request request) {
            mHttpEventData.startTimes.put(request.url(), System.currentTimeMillis());
        }

        @Override
        public void connectEnd(Request request) {
            String ip = "";
            try {
                // A blocking DNS lookup of the url's host; if the url is malformed or the host
                // cannot be resolved, ip stays "" and is still recorded.
                ip = InetAddress.getByName(new URL(request.url()).getHost()).getHostAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHttpEventData.recordResponse(request.url(), ip);
        }

        @Override
        public void requestEnd(Request request, long bodyLength) {
            String body = request.body() == null ? null : request.body().bodyString();
            mHttpEventData.recordRequest(request.url(), body, request.headers());
        }

        @Override
        public void responseStart(Request request, int code) {
            // Only callStart creates this map; without it the status code is dropped.
            Map<String, Object> requestInfo = mHttpEventData.requestInfos.get(request.url());
            if (requestInfo != null) {
                requestInfo.put("status_code", code);
            }
        }

        @Override
        public void callEnd(Request request, Response response) {
            Map<String, Object> requestInfo = mHttpEventData.requestInfos.get(request.url());
            if (requestInfo != null && response.body != null) {
                // Counts UTF-8 bytes, not characters: a body of "é" has length 1 but size 2.
                requestInfo.put("response_size", response.body.getBytes(StandardCharsets.UTF_8).length);
            }
            mHttpEventData.flush();
        }

        @Override
        public void callFailed(Request request, Throwable throwable) {
            // A call that fails before responseStart has no status_code, which
            // ApmUtils.getStatusCode reads as 0.
            mHttpEventData.flush();
        }
    }
}
