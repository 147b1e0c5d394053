package com.example.lingo.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtil {
    private static final String TAG = "NetworkUtil";

    /**
     * GETs url on a new thread and sends handler a message with the given what whose data holds
     * the body under "result". The body is decoded as ISO-8859-1, so every byte survives and the
     * receiver can re-decode text fields as UTF-8. A failed request sends nothing.
     */
    public static void sendWxAPI(Handler handler, String url, int what) {
        new Thread(() -> {
            try {
                String body = get(url);
                Bundle data = new Bundle();
                data.putString("result", body);
                Message msg = Message.obtain();
                msg.what = what;
                msg.setData(data);
                handler.sendMessage(msg);
            } catch (IOException e) {
                Log.e(TAG, "request failed: " + url, e);
            }
        }).start();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
            }
        } finally {
            connection.disconnect();
        }
    }
}
