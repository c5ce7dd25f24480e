/*
 * The status code and UTF-8 body of an answer; body may be null.
 */
package com.mitenia;

public class Response {

    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
