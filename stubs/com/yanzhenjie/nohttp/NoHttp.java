package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * Stands in for the NoHttp library's entry point: keeps the configuration and makes requests and
 * queues.
 */
public class NoHttp {

    private static InitializationConfig sConfig;

    public static void initialize(InitializationConfig config) {
        sConfig = config;
    }

    /**
     * The configuration given to initialize, or the defaults when it was never called.
     */
    public static InitializationConfig getConfig() {
        return sConfig != null ? sConfig : InitializationConfig.newBuilder(null).build();
    }

    /**
     * A request whose answer body is read as a String.
     */
    public static Request createStringRequest(String url, RequestMethod method) {
        return new Request(url, method);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
