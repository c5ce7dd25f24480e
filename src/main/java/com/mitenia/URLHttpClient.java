/*
 * enqueue hands each call to a pool of daemon threads. execute builds the connection from the
 * Request, writes the body, reads the answer as text and posts the CallBack to the main looper.
 * Each stage is reported to an EventListener that the current factory creates per call, and the
 * connection is disconnected in every case.
 */
package com.mitenia;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client over HttpURLConnection. A call runs on a worker thread and its CallBack
 * answers on the main thread: onResponse for a 2xx answer, onFailure with the status for any other
 * answer, and onFailure with 0 when no answer arrived.
 */
public class URLHttpClient {

    /**
     * Its methods do nothing; it is used when no factory is set, so execute needs no null checks.
     */
    private static final EventListener NONE = new EventListener() {
    };

    /**
     * A cached pool runs one thread per concurrent call and reuses idle ones. Daemon threads do
     * not keep the process's JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "URLHttpClient");
        thread.setDaemon(true);
        return thread;
    });
    private volatile EventListener.Factory eventListenerFactory;

    /**
     * Every later call reports to a listener from this factory; null stops reporting.
     */
    public void setEventListenerFactory(EventListener.Factory factory) {
        eventListenerFactory = factory;
    }

    public void enqueue(final Request request, final CallBack callBack) {
        executor.execute(() -> execute(request, callBack));
    }

    private void execute(Request request, CallBack callBack) {
        // Read once into a local, so a concurrent setEventListenerFactory cannot turn the factory
        // null between the check and the use.
        EventListener.Factory factory = eventListenerFactory;
        EventListener listener = factory == null ? NONE : factory.create(request);
        listener.callStart(request);
        // Every CallBack method is posted here and runs on the main thread, whichever worker made
        // the call.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        HttpURLConnection connection = null;
        try {
            HttpUtil.printLog(request.method() + " " + request.url());
            connection = (HttpURLConnection) new URL(request.url()).openConnection();
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setRequestMethod(request.method());
            connection.setUseCaches(false);
            // Each value is added separately, so a header with two values goes out twice.
            for (Map.Entry<String, List<String>> header : request.headers().entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            RequestBody body = request.body();
            if (body != null) {
                connection.setDoOutput(true);
                // The body's type replaces any Content-Type header already on the request.
                connection.setRequestProperty("Content-Type", body.contentType());
                // A negative length means unknown; HttpURLConnection then buffers the whole body
                // before sending it.
                if (body.contentLength() >= 0) {
                    connection.setFixedLengthStreamingMode(body.contentLength());
                }
                HttpUtil.printLog(body.bodyString());
            }
            listener.connectStart(request);
            connection.connect();
            listener.connectEnd(request);
            if (body != null) {
                try (OutputStream out = connection.getOutputStream()) {
                    body.writeOrGetBody(out, true);
                }
            }
            // Reports 0 both when there is no body and when its length is unknown.
            listener.requestEnd(request, body == null ? 0 : Math.max(body.contentLength(), 0));
            final int code = connection.getResponseCode();
            listener.responseStart(request, code);
            // From 400 up the text comes from the error stream, which may be null; read then gives
            // null.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            final Response response = new Response(code, read(in));
            HttpUtil.printLog(code + " " + response.body);
            listener.callEnd(request, response);
            if (callBack != null) {
                if (HttpUtil.isSucceedRequestWithCode(code)) {
                    mainHandler.post(() -> callBack.onResponse(response));
                } else {
                    // Without body text, the status line's message is used instead, and msg may
                    // still be null.
                    String msg = response.body != null ? response.body : connection.getResponseMessage();
                    mainHandler.post(() -> callBack.onFailure(code, msg, null));
                }
            }
        } catch (final Exception e) {
            // Any exception ends here, such as a bad url, a timeout or a failed read. The listener
            // gets callFailed, and the callback gets 0 with the exception's message, "null" when
            // it has none.
            HttpUtil.printLog(request.url() + " " + e);
            listener.callFailed(request, e);
            if (callBack != null) {
                mainHandler.post(() -> callBack.onFailure(0, String.valueOf(e.getMessage()), e));
            }
        } finally {
            // Runs after success or failure. msg was read before this, and the callbacks receive
            // only finished values.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; a null stream gives null.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
