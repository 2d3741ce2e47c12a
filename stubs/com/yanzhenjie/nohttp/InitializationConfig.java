package com.yanzhenjie.nohttp;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for NoHttp's InitializationConfig: timeouts, retry count and the headers sent with
 * every request.
 */
public class InitializationConfig {

    private final int mConnectionTimeout;
    private final int mReadTimeout;
    private final int mRetry;
    private final Map<String, String> mHeaders;

    private InitializationConfig(Builder builder) {
        mConnectionTimeout = builder.mConnectionTimeout;
        mReadTimeout = builder.mReadTimeout;
        mRetry = builder.mRetry;
        mHeaders = builder.mHeaders;
    }

    /**
     * The context is ignored here, where NoHttp's builder keeps it for its default cache and
     * cookie stores, which this stub does not have.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    /**
     * How many times a request that could not reach the server is tried again.
     */
    public int getRetry() {
        return mRetry;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public static class Builder {

        private int mConnectionTimeout = 10 * 1000;
        private int mReadTimeout = 10 * 1000;
        private int mRetry;
        private final Map<String, String> mHeaders = new LinkedHashMap<>();

        public Builder connectionTimeout(int ms) {
            mConnectionTimeout = ms;
            return this;
        }

        public Builder readTimeout(int ms) {
            mReadTimeout = ms;
            return this;
        }

        public Builder addHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        public Builder retry(int count) {
            mRetry = count;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
