package com.mitenia;

/**
 * Watches the calls of URLHttpClient: each call reports its start, connection, request, response
 * and end, on the client's worker thread.
 */
public abstract class EventListener {

    public interface Factory {
        EventListener create(Request request);
    }

    public void callStart(Request request) {
    }

    public void connectStart(Request request) {
    }

    public void connectEnd(Request request) {
    }

    public void requestEnd(Request request, long bodyLength) {
    }

    public void responseStart(Request request, int code) {
    }

    public void callEnd(Request request, Response response) {
    }

    public void callFailed(Request request, Throwable throwable) {
    }
}
