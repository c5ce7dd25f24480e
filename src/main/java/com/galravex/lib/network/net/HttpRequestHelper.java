/*
 * Turns parameter maps and files into requests for the shared client. For GET the parameters go to
 * the URL builder; for POST and PUT they go into a form or JSON body. Uploads build a multipart or
 * raw byte body by hand. AbsBaseRequest's parameter maps reach these senders through
 * onHandleParams, which returns a copy. Files are read on the calling thread before anything is
 * queued, and a read failure goes to the callback as onFailure with code 0.
 */
package com.galravex.lib.network.net;

import com.mitenia.CallBack;
import com.mitenia.Request;
import com.mitenia.RequestBody;
import com.mitenia.URLHttpClient;
import com.mitenia.json.JsonConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Builds the SDK's requests and sends them through the one client, {@link #mHttpClient}.
 */
public class HttpRequestHelper {

    private static final String JSON = "application/json; charset=UTF-8";

    /**
     * Static, so every helper instance and every request shares this one client.
     */
    public static final URLHttpClient mHttpClient = new URLHttpClient();

    /**
     * A file upload: where the bytes go and who hears the answer.
     */
    public interface UploadTarget {
        String getUrl();

        CallBack getCallback();
    }

    /**
     * Sends the header with every later call, e.g. X-Token after a login.
     */
    public static void addHeader(String key, String value) {
        Request.addCommonHeader(key, value);
    }

    public static void removeHeader(String key) {
        Request.removeCommonHeader(key);
    }

    /**
     * The parameters as they are sent. No key for encrypting them (RSA) is among the SDK's
     * settings, so this sends them as onHandleParamsWithoutRSA does.
     */
    public Map<String, Object> onHandleParams(Map<String, Object> params) {
        return onHandleParamsWithoutRSA(params);
    }

    public Map<String, Object> onHandleParamsWithoutRSA(Map<String, Object> params) {
        // A null map becomes an empty one. The copy keeps the source map's iteration order, so
        // form and JSON fields go out in that order, and later changes to the caller's map don't
        // reach the request.
        return params == null ? new LinkedHashMap<>() : new LinkedHashMap<>(params);
    }

    /**
     * The parameters of a third-party call, sent as given.
     */
    public Map<String, Object> addParams3(Map<String, Object> params) {
        return onHandleParamsWithoutRSA(params);
    }

    public void sendGetRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        mHttpClient.enqueue(new Request.Builder().url(url, params).get().headers(headers).build(), callBack);
    }

    /**
     * @param connectTimeout milliseconds
     * @param readTimeout    milliseconds
     */
    public void sendGetRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers,
                               int connectTimeout, int readTimeout) {
        mHttpClient.enqueue(new Request.Builder().url(url, params).get().headers(headers)
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS).build(), callBack);
    }

    public void sendPostRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        mHttpClient.enqueue(new Request.Builder().url(url).post(Request.formBody(params)).headers(headers).build(), callBack);
    }

    public void sendPutRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        mHttpClient.enqueue(new Request.Builder().url(url).put(Request.formBody(params)).headers(headers).build(), callBack);
    }

    public void sendPostJsonRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        // The map becomes one UTF-8 JSON object body. The log store's {"__logs__":[...]} body from
        // AbsBaseRequest goes out this way.
        mHttpClient.enqueue(new Request.Builder().url(url).post(jsonBody(params)).headers(headers).build(), callBack);
    }

    public void sendPutJsonRequest(String url, CallBack callBack, Map<String, Object> params, Map<String, String> headers) {
        mHttpClient.enqueue(new Request.Builder().url(url).put(jsonBody(params)).headers(headers).build(), callBack);
    }

    /**
     * A multipart form: the parameters in their order, then the file under fileKey.
     */
    public void sendPostFileRequest(String url, CallBack callBack, Map<String, Object> params, String fileKey, File file,
                                    Map<String, String> headers) {
        // A fresh random boundary for each upload makes it unlikely that a field value or the file
        // bytes contain it and end a part early.
        String boundary = "----" + UUID.randomUUID();
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // Each value is written through string concatenation, so a number goes out as
                    // its text and a null value as the text null.
                    write(form, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + param.getValue() + "\r\n");
                }
            }
            // The file part comes after every field. file must not be null: getName is called
            // here, and only IOException is caught below.
            write(form, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            // The whole file and the rest of the form are held in memory before sending.
            form.write(readFile(file));
            // The closing boundary carries two trailing dashes, which end the multipart body.
            write(form, "\r\n--" + boundary + "--\r\n");
        } catch (IOException e) {
            // A read failure reports onFailure with code 0 and queues nothing; with a null
            // callback it goes unreported.
            fail(callBack, e);
            return;
        }
        // The content type names the same boundary the parts were written with, so the receiver
        // can split them.
        RequestBody body = new RequestBody.Builder().contentType("multipart/form-data; boundary=" + boundary)
                .addParameter(form.toByteArray()).build();
        mHttpClient.enqueue(new Request.Builder().url(url).post(body).headers(headers).build(), callBack);
    }

    /**
     * Sends the file's raw bytes as the whole body, with no form fields, parameters or per-call
     * headers.
     */
    public void sendPutFileRequest(String url, File file, CallBack callBack) {
        byte[] bytes;
        try {
            bytes = readFile(file);
        } catch (IOException e) {
            fail(callBack, e);
            return;
        }
        RequestBody body = new RequestBody.Builder().contentType("application/octet-stream").addParameter(bytes).build();
        mHttpClient.enqueue(new Request.Builder().url(url).put(body).build(), callBack);
    }

    /**
     * Code 0 is the value AbsBaseRequest turns into its failed-request code, -1.
     */
    private static void fail(CallBack callBack, IOException e) {
        if (callBack != null) {
            callBack.onFailure(0, e.getMessage(), e);
        }
    }

    private static RequestBody jsonBody(Map<String, Object> params) {
        // JsonConverter turns the map into text, which is encoded as UTF-8 to match the charset
        // named in JSON.
        return new RequestBody.Builder().contentType(JSON)
                .addParameter(JsonConverter.objectToJson(params).getBytes(StandardCharsets.UTF_8)).build();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KiB chunks until read returns -1; try-with-resources closes the stream
            // even when reading throws.
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                out.write(chunk, 0, n);
            }
            return out.toByteArray();
        }
    }
}
