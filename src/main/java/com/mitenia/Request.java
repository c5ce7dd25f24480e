/*
 * Builder starts from HttpUtil.deepClone of the common headers, taken under their lock, and then
 * collects the url, method, body and millisecond timeouts. build requires a url and hands these
 * values to the final fields of a Request, which URLHttpClient reads.
 */
package com.mitenia;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One call: url, method, headers, body and timeouts. A new builder starts with the common headers
 * (those sent with every call, such as X-Token); it may add, replace or remove any of them.
 */
public class Request {

    /**
     * This map is guarded by its own monitor: addCommonHeader, removeCommonHeader and the Builder
     * constructor all synchronize on it.
     */
    private static final HashMap<String, List<String>> commonHeaders = new HashMap<>();

    private final String url;
    private final String method;
    private final Map<String, List<String>> headers;
    private final RequestBody body;
    /**
     * These are in milliseconds, from HttpUtil.toMillis. They are package-private so that
     * URLHttpClient can pass them to the connection.
     */
    final int connectTimeout;
    final int readTimeout;

    private Request(Builder builder) {
        url = builder.url;
        method = builder.method;
        // The Request keeps the builder's own header map, so changing headers on the builder after
        // build also changes this Request.
        headers = builder.headers;
        body = builder.body;
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public static void addCommonHeader(String key, String value) {
        synchronized (commonHeaders) {
            HttpUtil.saveHeader(commonHeaders, key, value, true);
        }
    }

    public static void removeCommonHeader(String key) {
        synchronized (commonHeaders) {
            commonHeaders.remove(key);
        }
    }

    /**
     * A url-encoded form of the parameters, e.g. {"a":"x y","n":3} gives "a=x+y&n=3".
     */
    public static RequestBody formBody(Map<String, Object> params) {
        // With an empty url the result is only the query with one leading character, which
        // substring(1) drops. An empty result gives an empty byte body.
        String query = HttpUtil.appendUrlAndParams("", params);
        RequestBody.Builder builder = new RequestBody.Builder()
                .contentType("application/x-www-form-urlencoded; charset=UTF-8")
                .addParameter(query.isEmpty() ? new byte[0] : query.substring(1).getBytes(StandardCharsets.UTF_8));
        // For null or empty params the body holds just those empty bytes; otherwise the map is
        // also passed to addParameter after the encoded bytes.
        return params == null || params.isEmpty() ? builder.build() : builder.addParameter(params).build();
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public Map<String, List<String>> headers() {
        return headers;
    }

    public RequestBody body() {
        return body;
    }

    public static class Builder {

        private String url;
        /**
         * Unless get, post, put or method is called, the request is a GET without a body. Both
         * timeouts start at 15000 ms.
         */
        private String method = "GET";
        private RequestBody body;
        private Map<String, List<String>> headers;
        private int connectTimeout = 15000;
        private int readTimeout = 15000;

        @SuppressWarnings("unchecked")
        public Builder() {
            synchronized (commonHeaders) {
                // The lock stops addCommonHeader and removeCommonHeader from changing the map
                // while it is cloned.
                headers = (Map<String, List<String>>) HttpUtil.deepClone(commonHeaders);
            }
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The url with the parameters appended as its query.
         */
        public Builder url(String url, Map<String, Object> params) {
            this.url = HttpUtil.appendUrlAndParams(url, params);
            return this;
        }

        public Builder get() {
            return method("GET", null);
        }

        public Builder post(RequestBody body) {
            return method("POST", body);
        }

        public Builder put(RequestBody body) {
            return method("PUT", body);
        }

        /**
         * A null body is allowed for any method; URLHttpClient then sends no body and sets no
         * Content-Type from one.
         */
        public Builder method(String method, RequestBody body) {
            this.method = method;
            this.body = body;
            return this;
        }

        /**
         * Replaces earlier values of the header.
         */
        public Builder header(String key, String value) {
            HttpUtil.saveHeader(headers, key, value, true);
            return this;
        }

        /**
         * Each entry replaces earlier values of its header; a null map adds nothing.
         */
        public Builder headers(Map<String, String> headers) {
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // This goes through header, so a key in the map replaces what the builder
                    // held, including a value that came from the common headers.
                    header(entry.getKey(), entry.getValue());
                }
            }
            return this;
        }

        public Builder removeHeader(String key) {
            // Drops every value of key in this builder, including one that came from the common
            // headers.
            headers.remove(key);
            return this;
        }

        /**
         * A non-positive timeout means no limit.
         */
        public Builder connectTimeout(int timeout, TimeUnit unit) {
            connectTimeout = HttpUtil.toMillis(timeout, unit);
            return this;
        }

        public Builder readTimeout(int timeout, TimeUnit unit) {
            readTimeout = HttpUtil.toMillis(timeout, unit);
            return this;
        }

        public Request build() {
            // url must first be set by one of the url methods.
            HttpUtil.checkThrowNullPointException(url, "url is null");
            return new Request(this);
        }
    }
}
