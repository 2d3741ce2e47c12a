package com.yanzhenjie.nohttp.rest;

/**
 * Stands in for NoHttp's OnResponseListener. All calls come on the main thread, in the order
 * onStart, onSucceed or onFailed, onFinish; none after the request is cancelled.
 */
public interface OnResponseListener {

    void onStart(int what);

    /**
     * The server answered 2xx; body is the answer as text.
     */
    void onSucceed(int what, String body);

    /**
     * The server could not be reached after the retries, or answered with an HTTP error.
     */
    void onFailed(int what, Exception exception);

    void onFinish(int what);
}
