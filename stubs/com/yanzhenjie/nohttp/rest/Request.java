package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for NoHttp's Request: a URL, a method and form parameters; once cancelled its queue
 * delivers nothing more for it.
 */
public class Request {

    private final String mUrl;
    private final RequestMethod mMethod;
    private final Map<String, String> mParams = new LinkedHashMap<>();
    private volatile boolean mCanceled;

    public Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * A null value sends no parameter.
     */
    public Request add(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
        return this;
    }

    public Request add(String key, long value) {
        return add(key, String.valueOf(value));
    }

    public String url() {
        return mUrl;
    }

    public RequestMethod getRequestMethod() {
        return mMethod;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
