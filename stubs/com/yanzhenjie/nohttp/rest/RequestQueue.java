/*
 * Sends each request on one of three daemon threads with HttpURLConnection and posts the listener
 * calls to the main looper, dropping any call whose request is cancelled by the time it runs.
 * Unlike NoHttp's queue, this one has no start, stop or cancelAll, so its threads are never shut
 * down and last as long as the process.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for NoHttp's RequestQueue: sends each request with HttpURLConnection on a background
 * thread and reports to its listener on the main thread.
 */
public class RequestQueue {

    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "NoHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    public void add(final int what, final Request request, final OnResponseListener listener) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(what);
                    }
                });
                InitializationConfig config = NoHttp.getConfig();
                String body = null;
                Exception error = null;
                // The first try plus the configured retries, only while the server can't be reached.
                for (int i = 0; i <= config.getRetry() && !request.isCanceled(); i++) {
                    try {
                        body = execute(request, config);
                        error = null;
                        break;
                    } catch (HttpError e) {
                        error = e;
                        break;
                    } catch (IOException e) {
                        error = e;
                    }
                }
                final String result = body;
                final Exception exception = error;
                Logger.d(request.url() + " -> " + (exception == null ? result : exception));
                deliver(request, new Runnable() {
                    @Override
                    public void run() {
                        if (exception == null) {
                            listener.onSucceed(what, result);
                        } else {
                            listener.onFailed(what, exception);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    private static void deliver(final Request request, final Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }

    private static String execute(Request request, InitializationConfig config) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : request.getParams().entrySet()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        boolean post = request.getRequestMethod() == RequestMethod.POST;
        String url = request.url();
        if (!post && form.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + form;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(config.getConnectionTimeout());
            connection.setReadTimeout(config.getReadTimeout());
            connection.setRequestMethod(request.getRequestMethod().name());
            for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new HttpError(code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The server answered, but not with 2xx: reported at once, not retried.
     */
    private static class HttpError extends IOException {
        HttpError(int code) {
            super("HTTP " + code);
        }
    }
}
