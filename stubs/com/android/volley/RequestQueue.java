/*
 * Stand-in for the Volley fork the online config uses (com.android.volley): runs each added
 * request over HttpURLConnection on the queue's network threads (with the request's timeout and
 * retries) and, as Volley does, delivers the answer or the error on the main thread.
 */
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService network;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private volatile ThreadPriorityEnum priority = ThreadPriorityEnum.NORMAL;

    public RequestQueue(RequestQueueConfig config) {
        network = Executors.newFixedThreadPool(config.getThreadPoolSize(), r -> {
            Thread thread = new Thread(r, "Volley-Network");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void setThreadPriority(ThreadPriorityEnum priority) {
        this.priority = priority;
    }

    public <T> Request<T> add(Request<T> request) {
        network.execute(() -> {
            Thread.currentThread().setPriority(priority.javaPriority);
            VolleyError error = null;
            int attempts = request.getRetryPolicy().getMaxRetries() + 1;
            // Every attempt that ends in an HTTP status outside 200–299 or an IOException is tried
            // again, up to getMaxRetries() + 1 attempts, whereas stock Volley retries by default
            // only timeouts and auth failures and fails at once on other errors.
            for (int attempt = 0; attempt < attempts; attempt++) {
                try {
                    byte[] body = perform(request, request.getRetryPolicy().getTimeoutMs(attempt));
                    T value = request.parseResponse(body, "UTF-8");
                    delivery.post(() -> request.deliverResponse(value));
                    return;
                } catch (VolleyError e) {
                    error = e;
                } catch (IOException e) {
                    error = new VolleyError(e.toString(), e, -1);
                }
            }
            VolleyError failure = error;
            delivery.post(() -> request.deliverError(failure));
        });
        return request;
    }

    private static byte[] perform(Request<?> request, int timeoutMs) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(request.shouldCache());
            connection.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            connection.setRequestProperty("X-Biz-Name", request.getBizName());
            connection.setRequestProperty("X-Request-Id", request.getRequestUUID());
            connection.setRequestProperty("X-Framework-Encryption", request.useFrameworkEncryption() ? "1" : "0");
            if (request.getMethod() == Request.Method.POST) {
                connection.setDoOutput(true);
                connection.getOutputStream().close();
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP " + status, null, status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        } finally {
            connection.disconnect();
        }
    }
}
