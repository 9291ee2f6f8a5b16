/*
 * Value object for one upload, with a name, target URL and body text all fixed at construction;
 * url and body have getters.
 */
package com.gg.sdk.event.log.http;

public class HttpRequest {
    private final String name;
    private final String url;
    private final String body;

    public HttpRequest(String name, String url, String body) {
        this.name = name;
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
