/*
 * Holds a request body built through Builder: a content type that defaults to UTF-8 plain text, an
 * optional parameter map and optional raw bytes. Only the bytes are measured and written; the
 * methods here store the map but do not use it. bodyString gives a cached UTF-8 text view of the
 * bytes, with a size cap.
 */
package com.mitenia;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBody {

    protected Map<String, Object> paramsMap;
    protected byte[] bodyBytes;
    protected String bodyString;
    private String contentType;
    /**
     * -1 means not yet measured. contentLength fills it from bodyBytes on the first call and
     * leaves it at -1 when there are no bytes.
     */
    protected long contentLength = -1;

    protected RequestBody(Builder builder) {
        this.contentType = builder.contentType;
        this.paramsMap = builder.paramsMap;
        this.bodyBytes = builder.bodyBytes;
    }

    protected String contentType() {
        return contentType;
    }

    protected long contentLength() throws IOException {
        if (contentLength == -1) {
            writeOrGetBody(null, false);
        }
        return contentLength;
    }

    /**
     * Records the byte length whenever bytes exist. It writes them only when isWriteBody is set, a
     * stream is given and the array is non-empty, so passing a null stream measures without
     * writing.
     */
    protected void writeOrGetBody(OutputStream outputStream, boolean isWriteBody) throws IOException {
        if (bodyBytes != null) {
            contentLength = bodyBytes.length;
        }
        if (isWriteBody && outputStream != null && bodyBytes != null && bodyBytes.length != 0) {
            outputStream.write(bodyBytes);
            outputStream.flush();
        }
    }

    public static class Builder {

        private String contentType = "text/plain; charset=UTF-8";
        protected Map<String, Object> paramsMap;
        protected byte[] bodyBytes;

        public Builder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Replaces any earlier bytes rather than appending to them.
         */
        public Builder addParameter(byte[] bytes) {
            this.bodyBytes = bytes;
            return this;
        }

        /**
         * A null key or value throws NullPointerException. A repeated key overwrites its earlier
         * value, and insertion order is kept.
         */
        public Builder addParameter(String key, Object value) {
            HttpUtil.checkThrowNullPointException(key, "Params name is null");
            HttpUtil.checkThrowNullPointException(value, "Params value is null");
            if (paramsMap == null) {
                paramsMap = new LinkedHashMap<>();
            }
            paramsMap.put(key, value);
            return this;
        }

        /**
         * A null or empty map throws NullPointerException. Its entries merge into any added
         * earlier.
         */
        public Builder addParameter(Map<String, Object> paramsMap) {
            if (paramsMap == null || paramsMap.isEmpty()) {
                HttpUtil.throwNullPointException("Params is null or empty");
            }
            if (this.paramsMap == null) {
                this.paramsMap = new LinkedHashMap<>();
            }
            this.paramsMap.putAll(paramsMap);
            return this;
        }

        public RequestBody build() {
            return new RequestBody(this);
        }
    }

    /**
     * Decodes the bytes once as UTF-8 and caches the text. Bodies over 2097152 bytes get a fixed
     * notice instead, and a body with no bytes gives null.
     */
    public String bodyString() {
        if (bodyBytes == null) {
            try {
                writeOrGetBody(null, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bodyBytes != null && bodyString == null) {
            if (bodyBytes.length <= 2097152) {
                bodyString = new String(bodyBytes, StandardCharsets.UTF_8);
            } else {
                bodyString = "request body is more than 2M";
            }
        }
        return bodyString;
    }
}
