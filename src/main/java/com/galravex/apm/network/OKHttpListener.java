/*
 * Records addresses, start time, request body and headers, status and response size of each OkHttp
 * call into a RequestMetrics, and flushes it when the call ends or fails. The factory from get()
 * builds a fresh listener per call, so each instance belongs to one call, unless ReportDataManager
 * filters the URL, in which case the call gets EventListener.NONE and nothing is recorded.
 * callStart puts an info map under the full URL string. Later callbacks add keys to that map only
 * if it exists, or write through RequestMetrics under the same URL key.
 */
package com.galravex.apm.network;

import com.galravex.apm.ReportDataManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import xqd.xqd.xqd.report.RequestMetrics;

public class OKHttpListener extends EventListener {

    /**
     * One metrics object per listener, hence per call. Its requestInfos and startTimes maps are
     * keyed by the call's URL string, query included.
     */
    private final RequestMetrics mHttpEventData = new RequestMetrics("okHttp");

    /**
     * Private, so instances come only from the factory, which applies the report filter first.
     */
    private OKHttpListener() {
    }

    public static Factory get() {
        return new Factory() {
            @Override
            public EventListener create(Call call) {
                Request request = call.request();
                // A true result excludes the URL from reporting.
                if (ReportDataManager.get().reportFilter(request.url().toString())) {
                    return EventListener.NONE;
                }
                return new OKHttpListener();
            }
        };
    }

    /**
     * Flattens a multipart body into text. For each part it writes the header lines as name:value
     * with CRLF, then Content-Type and Content-Length when known, then the part's body text and
     * CRLF. A part whose content type prints exactly as multipart/form-data gets its headers but
     * no body; a type with parameters, such as a boundary, does not match, so its body is written.
     */
    private String multipartBody2String(MultipartBody multipartBody) {
        StringBuilder bodyBuilder = new StringBuilder();
        for (MultipartBody.Part part : multipartBody.parts()) {
            Headers headers = part.headers();
            boolean isFormData = false;
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    bodyBuilder.append(headers.name(i)).append(":").append(headers.value(i)).append("\r\n");
                }
            }
            RequestBody requestBody = part.body();
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                bodyBuilder.append("Content-Type:").append(contentType).append("\r\n");
                //是否表单数据
                isFormData = "multipart/form-data".equals(contentType.toString());
            }
            try {
                long contentLength = requestBody.contentLength();
                // -1 means the length is unknown, so no Content-Length line is written.
                if (contentLength != -1) {
                    bodyBuilder.append("Content-Length:").append(contentLength).append("\r\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isFormData)
                continue;
            bodyBuilder.append(requestBody2String(requestBody)).append("\r\n");
        }
        return bodyBuilder.toString();
    }

    /**
     * Reads the whole body into an in-memory buffer and decodes it. With no content type the text
     * is UTF-8. With one, its charset parameter is used, and a type with no charset, such as
     * application/json, falls back to the platform default rather than UTF-8. Returns an empty
     * string for a null body or on an IOException.
     */
    private String requestBody2String(RequestBody requestBody) {
        if (requestBody == null) {
            return "";
        }
        Buffer buffer = new Buffer();
        try {
            Charset charset = StandardCharsets.UTF_8;
            requestBody.writeTo(buffer);
            MediaType type = requestBody.contentType();
            if (type != null) {
                Charset defaultCharset = Charset.defaultCharset();
                charset = type.charset(defaultCharset);
            }
            return buffer.readString(charset);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        // Both end paths flush, so metrics are sent whether the call succeeds or fails.
        this.mHttpEventData.flush();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        this.mHttpEventData.flush();
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.request();
        String url = request.url().toString();
        HashMap<String, Object> requestInfo = new HashMap<>();
        requestInfo.put("url", url);
        requestInfo.put("method", request.method());
        // The later map updates look up this entry by the same URL string; without it they add
        // nothing.
        this.mHttpEventData.requestInfos.put(url, requestInfo);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        this.mHttpEventData.recordResponse(call.request().url().toString(),inetSocketAddress.getAddress().getHostAddress());
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);

        String url = call.request().url().toString();
        String host = inetSocketAddress.getAddress().getHostAddress();
        // Stores service_ip only when callStart left an entry, and the address stored is the one
        // that failed.
        Map<String, Object> requestInfo = this.mHttpEventData.requestInfos.get(url);
        if (requestInfo != null) {
            requestInfo.put("service_ip", host);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        String url = call.request().url().toString();
        // Wall-clock time at connection start. OkHttp skips connectStart when a pooled connection
        // is reused, so such calls store no start time.
        this.mHttpEventData.startTimes.put(url, System.currentTimeMillis());
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);

    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        // The body comes from the call's original request, while the headers come from the request
        // handed to this callback.
        RequestBody body = call.request().body();
        String requestBody;
        if (body instanceof MultipartBody) {
            requestBody = multipartBody2String((MultipartBody) body);
        } else {
            requestBody = requestBody2String(body);
        }
        this.mHttpEventData.recordRequest(call.request().url().toString(), requestBody, request.headers().toMultimap());
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        String url = call.request().url().toString();
        Map<String, Object> requestInfo = this.mHttpEventData.requestInfos.get(url);
        if (requestInfo != null) {
            // byteCount is the total response body size in bytes.
            requestInfo.put("response_size", byteCount);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        String url = call.request().url().toString();
        int code = response.code();
        Map<String, Object> requestInfo = this.mHttpEventData.requestInfos.get(url);
        if (requestInfo != null) {
            requestInfo.put("status_code", code);
        }
    }
}
