package com.mitenia;

/**
 * Result of a call, delivered on the main thread.
 */
public interface CallBack {

    /**
     * @param errCode the HTTP status for an answer outside 2xx, 0 when no answer arrived
     */
    void onFailure(int errCode, String errMsg, Throwable throwable);

    void onResponse(Response response);
}
