/*
 * Executes one HTTP request and decides its outcome: only HTTP 200 whose JSON code is 0 goes to
 * deliverResponse, and every other case is posted as a FailureNotifier.
 */
package com.tools.iap.request;

import com.tools.iap.HttpClient;
import com.tools.iap.HttpRequest;
import com.tools.iap.HttpResponse;
import org.json.JSONObject;

public class RequestTask implements Runnable {

    public final RequestDispatcher dispatcher;
    public final HttpRequest request;
    public final ResponseCallback callback;

    public RequestTask(RequestDispatcher dispatcher, HttpRequest request, ResponseCallback callback) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        int code = -1;
        String message;
        String data = "";
        try {
            HttpResponse response = HttpClient.execute(request);
            message = response.message;
            code = response.statusCode;
            if (code != 200) {
                // A status of 0 becomes -1, the same code used for exceptions; other non-200
                // statuses, e.g. 404, are reported as they are with empty data.
                if (code == 0) {
                    code = -1;
                }
            } else {
                // http 200时比较code字段
                JSONObject json = new JSONObject(response.body);
                // optInt returns 0 for a missing code, so a body without one counts as success.
                code = json.optInt("code");
                message = json.optString("errMsg");
                data = json.optString("data");
                if (code == 0) {
                    // 成功
                    dispatcher.deliverResponse(data, callback);
                    // Returning skips the failure post below; deliverResponse reports its own
                    // parse errors.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.getMessage();
            code = -1;
        }

        // With a null callback the failure is dropped.
        if (callback != null) {
            dispatcher.handler.post(new FailureNotifier(dispatcher, callback, code, message, data));
        }
    }
}
