/*
 * Executor task that posts one event's data as JSON to the upload URL and hands the response back
 * to the queue.
 */
package com.gg.sdk.event.log;

import org.json.JSONObject;

import com.gg.sdk.event.log.callback.QueueCallback;
import com.gg.sdk.event.log.http.HttpClient;
import com.gg.sdk.event.log.http.HttpRequest;
import com.gg.sdk.event.log.http.HttpResponse;

class UploadRunnable implements Runnable {

    final HttpSender sender;
    final LogEvent event;

    UploadRunnable(HttpSender sender, LogEvent event) {
        this.sender = sender;
        this.event = event;
    }

    /**
     * Builds the URL as baseUrl + "datalog/" + event name with no separator added; e.g. baseUrl
     * ".../api/" and name "click" give ".../api/datalog/click".
     */
    @Override
    public void run() {

        // 上传地址
        String url = sender.baseUrl + "datalog/" + event.getName();
        HttpResponse response;
        try {
            // 上传内容
            HttpRequest request = new HttpRequest(event.getName(), url, new JSONObject(event.getData()).toString());
            response = HttpClient.post(request);
        } catch (Exception e) {
            e.printStackTrace();
            // An upload that cannot start still reports -1, so the head event is released and the
            // queue moves on.
            response = new HttpResponse(null);
            response.setCode(-1);
            response.setMessage(e.getMessage());
        }
        // listenerRef holds the QueueCallback given to HttpSender.init; if it has been collected,
        // the result is dropped.
        QueueCallback queue = (QueueCallback) sender.listenerRef.get();
        if (queue != null) {
            queue.onResult(response);
        }
    }
}
