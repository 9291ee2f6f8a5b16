/*
 * Outgoing POST for HttpClient: URL and body are fixed, while headers and timeout may be changed
 * before execute.
 */
package com.tools.iap;

import java.util.HashMap;

public class HttpRequest {
    public final String url;
    public final String body;
    public HashMap<String, String> headers = new HashMap<>();
    // 超时时间，毫秒
    public int timeout = 30000;

    public HttpRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
