/*
 * Result of one upload: a code, a message and the request it answers. code starts at 0, which
 * ResultRunnable treats as success, so both places that build one set -1 first.
 */
package com.gg.sdk.event.log.http;

public class HttpResponse {

    private int code;
    private HttpRequest request;
    private String message;

    public HttpResponse(HttpRequest request) {
        this.request = request;
    }


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public HttpRequest getRequest() {
        return request;
    }
}
