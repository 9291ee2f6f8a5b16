package com.tools.iap.request;

/**
 * RequestDispatcher builds the T of the implementing class from the response data text.
 */
public interface ResponseCallback<T> {
    void onSuccess(T data);

    void onFailure(int code, String message, String data);
}
