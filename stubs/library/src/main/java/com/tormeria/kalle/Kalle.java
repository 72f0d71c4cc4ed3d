/*
 * Small working replacement for the HTTP client that the library bundles, a copy of an outside
 * library that no registry serves (see README.md). It sends form POSTs and downloads off the main
 * thread, hands each result to its callback on the main thread and cancels requests by tag. The
 * system property sdk.service.origin points the fixed https://data.sdk-service.example origin at a
 * server on this machine; without it a request goes where the code says.
 */
package com.tormeria.kalle;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tormeria.kalle.simple.SimpleCallback;
import com.tormeria.kalle.simple.SimpleResponse;
import com.tormeria.kalle.simple.cache.CacheMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Kalle {
    private static final String TAG = "Kalle";
    private static final String ORIGIN = "https://data.sdk-service.example";
    private static final Set<Call> CALLS = ConcurrentHashMap.newKeySet();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "kalle");
        thread.setDaemon(true);
        return thread;
    });

    private Kalle() {
    }

    public static Request post(String url) {
        return new Request("POST", url);
    }

    public static Request get(String url) {
        return new Request("GET", url);
    }

    /**
     * Stops every request with this tag; their callbacks are not called.
     */
    public static void cancel(Object tag) {
        for (Call call : CALLS) {
            if (call.tag != null && call.tag.equals(tag)) {
                call.cancel();
            }
        }
    }

    private interface BodyReader<S> {
        S read(InputStream in) throws IOException;
    }

    private static final class Call {
        final Object tag;
        volatile boolean canceled;
        volatile HttpURLConnection connection;

        Call(Object tag) {
            this.tag = tag;
        }

        void cancel() {
            canceled = true;
            HttpURLConnection open = connection;
            if (open != null) {
                open.disconnect();
            }
        }
    }

    public static final class Request {
        private final String method;
        private final String url;
        private final Params params = new Params();
        private Object tag;

        private Request(String method, String url) {
            this.method = method;
            this.url = url;
        }

        public Request tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Only CacheMode.NETWORK exists: every request goes to the network.
         */
        public Request cacheMode(CacheMode cacheMode) {
            return this;
        }

        public Request setParams(Params params) {
            this.params.addAll(params);
            return this;
        }

        public Request param(String key, String value) {
            params.add(key, value);
            return this;
        }

        /**
         * The callback gets the response body as text, or null when the request failed.
         */
        public void perform(SimpleCallback<String> callback) {
            enqueue(in -> {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(in, body);
                return body.toString(StandardCharsets.UTF_8.name());
            }, callback);
        }

        /**
         * The callback gets the written file, or null when the request failed.
         */
        public void download(File file, SimpleCallback<File> callback) {
            enqueue(in -> {
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                } catch (IOException e) {
                    file.delete();
                    throw e;
                }
                return file;
            }, callback);
        }

        private <S> void enqueue(BodyReader<S> reader, SimpleCallback<S> callback) {
            Call call = new Call(tag);
            CALLS.add(call);
            EXECUTOR.execute(() -> {
                S result = null;
                try {
                    result = execute(call, reader);
                } catch (IOException e) {
                    Log.w(TAG, method + " " + url + " failed: " + e);
                }
                SimpleResponse<S, String> response = new SimpleResponse<>(result);
                new Handler(Looper.getMainLooper()).post(() -> {
                    CALLS.remove(call);
                    if (!call.canceled) {
                        callback.onResponse(response);
                    }
                });
            });
        }

        private <S> S execute(Call call, BodyReader<S> reader) throws IOException {
            String origin = System.getProperty("sdk.service.origin");
            String target = origin != null && url.startsWith(ORIGIN) ? origin + url.substring(ORIGIN.length()) : url;
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            call.connection = connection;
            try {
                if (call.canceled) {
                    throw new IOException("canceled");
                }
                connection.setRequestMethod(method);
                if ("POST".equals(method)) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.encode().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                try (InputStream in = connection.getInputStream()) {
                    return reader.read(in);
                }
            } finally {
                connection.disconnect();
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
