package com.evvenor.nukkadshops.services.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Sends each request as a form-encoded POST on its own thread and calls the listener on the main
 * looper with the HTTP status and the body as a String, or with -1 and null when no answer came.
 * When the system property "nukkadshops.server" is set (e.g. "http://127.0.0.1:8765"), it
 * replaces the scheme and host of every URL; the path is kept.
 */
public class HttpClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpClient(Context aContext) {
    }

    public void sendRequest(String url, List<NameValuePair> headers, List<? extends NameValuePair> params, HttpResponseListener listener) {
        post(url, headers, params, listener);
    }

    public void post(final String url, final List<NameValuePair> headers, final List<? extends NameValuePair> params, final HttpResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url)).openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    for (NameValuePair header : headers) {
                        connection.setRequestProperty(header.getName(), header.getValue());
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(formBody(params).getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    // Failure replies are JSON too: the body decides, not the HTTP status.
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    body = read(in);
                    status = code;
                } catch (IOException e) {
                    // No answer: the listener gets -1 and null.
                    e.printStackTrace();
                }
                final int aStatus = status;
                final String aBody = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(aStatus, aBody);
                    }
                });
            }
        }, "HttpClient").start();
    }

    private static String serverUrl(String url) throws IOException {
        String server = System.getProperty("nukkadshops.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server.replaceAll("/+$", "") + new URL(url).getFile();
    }

    private static String formBody(List<? extends NameValuePair> params) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (NameValuePair nvp : params) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(UrlEncoder.encode(nvp.getName())).append("=").append(UrlEncoder.encode(nvp.getValue()));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
