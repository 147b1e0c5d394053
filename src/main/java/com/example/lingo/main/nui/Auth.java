package com.example.lingo.main.nui;

import com.alibaba.fastjson.JSONObject;
import com.example.lingo.main.nui.token.AccessToken;
import com.tapsdk.lc.LCObject;
import com.tapsdk.lc.LCQuery;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Date;

/**
 * Singleton holding the key pair read from the "AliAccessKey" backend table, the last token, and
 * its expiry in seconds.
 */
public enum Auth {
    INSTANCE;
    String STS_AK_ID;
    String STS_AK_SECRET;
    private long expired_time;

    public String token;

    /**
     * Returns an object holding "token" only when one was obtained. Callers check for the key
     * rather than for null.
     */
    public static JSONObject getTicket() {
        JSONObject obj = new JSONObject();
        String token = generateToken();
        if (token != null && !token.isEmpty()) {
            obj.put("token", token);
            return obj;
        }
        return obj;
    }

    private static String generateToken() {
        // The query runs in the background and this call returns at once. The key fields read
        // below are only those already set by a completed query; before one, no token is asked for.
        getAliAccess();
        if (INSTANCE.STS_AK_ID == null) {
            return null;
        }

        AccessToken accessToken = new AccessToken(INSTANCE.STS_AK_ID, INSTANCE.STS_AK_SECRET, null);
        // Generate token online (blocking)
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    accessToken.apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
        try {
            // Waits at most 5000 ms. If apply() is still running, the token read below may still
            // be empty.
            t.join(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Get token info
        String token = accessToken.getToken();
        INSTANCE.expired_time = accessToken.getExpireTime();
        INSTANCE.token = token;

        if (token != null && !token.isEmpty()) {
            return token;
        }
        // No token: the caller reports it, and its next call fetches again.
        return null;
    }

    /**
     * Regenerates the token if it has expired.
     * @return always false
     */
    public static Boolean tokenIfExpired() {
        long now = new Date().getTime();
        // expired_time is in seconds, e.g. 1700000000 becomes 1700000000000 ms.
        long expireAt = INSTANCE.expired_time * 1000;// to millis
        if (now >= expireAt) {
            // expired
            generateToken();
        }
        return false;
    }

    public static void getAliAccess() {
        LCQuery<LCObject> query = new LCQuery<>("AliAccessKey");
        query.getFirstInBackground().subscribe(new Observer<LCObject>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(LCObject accessKey) {
                INSTANCE.STS_AK_ID = accessKey.getString("akId");
                INSTANCE.STS_AK_SECRET = accessKey.getString("akSecret");
            }

            @Override
            public void onError(Throwable e) {
                // retry after a short delay
                new Thread(() -> {
                    try {
                        Thread.sleep(500);
                        getAliAccess();
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }).start();
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
