/*
 * GET builds the query string and hands off to request. request starts a new thread per call, runs
 * execute on it and posts the response text or the exception back through a main-looper Handler to
 * the listener. execute uses HttpURLConnection with 15-second connect and read timeouts, writes a
 * UTF-8 body for POST and reads the whole response as UTF-8. It turns any status of 400 or more
 * into an IOException carrying the error body.
 */
package com.misarel.hei.android.okhttp;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 简单 HTTP 请求：在子线程执行，结果回到主线程
 */
public class HttpRequest {
    /**
     * Milliseconds, used for both the connect and the read timeout: 15000 is 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    public static void GET(Activity activity, String url, Parameter parameter, ResponseListener listener) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (parameter != null) {
            for (Map.Entry<String, String> entry : parameter.entrySet()) {
                // appendQueryParameter percent-encodes keys and values, so a value "a b" is sent
                // as a%20b.
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        // The null body selects GET in execute, so the null contentType is never used.
        request(builder.build().toString(), null, null, listener);
    }

    /**
     * @param body 为 null 时发 GET，否则以 contentType POST
     */
    public static void request(final String url, final String contentType, final String body, final ResponseListener listener) {
        // Created on the calling thread but bound to the main looper, so the listener always runs
        // on the main thread, whichever thread called request.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = null;
                Exception error = null;
                try {
                    response = execute(url, contentType, body);
                } catch (Exception e) {
                    error = e;
                }
                final String result = response;
                final Exception exception = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly one of result and exception is non-null: on success exception
                        // stays null, and on any failure result stays null.
                        listener.onResponse(result, exception);
                    }
                });
            }
        }).start();
    }

    private static String execute(String url, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above read the error stream, which may be null, hence the null
            // check below.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] chunk = new byte[4096];
                int read;
                while ((read = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, read);
                }
                in.close();
            }
            String text = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            if (status >= 400) {
                // The status and error body go into the message, for example HTTP 404 followed by
                // the server's text, and the exception reaches the listener.
                throw new java.io.IOException("HTTP " + status + " " + text);
            }
            return text;
        } finally {
            // Runs on both success and failure, after the response has been fully read.
            connection.disconnect();
        }
    }
}
