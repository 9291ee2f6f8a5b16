/*
 * Result of HttpClient.execute: status code, reason phrase and body text, which is empty when no
 * stream came back.
 */
package com.tools.iap;

public class HttpResponse {
    public final int statusCode;
    public final String message;
    public final String body;

    public HttpResponse(int statusCode, String message, String body) {
        this.statusCode = statusCode;
        this.message = message;
        this.body = body;
    }
}
