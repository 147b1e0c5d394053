/*
 * Requests a speech service token over one signed HTTP GET and keeps its id and expiry for the
 * getters. apply sorts the request parameters, percent-encodes them into a query, and signs that
 * query with HMAC-SHA1 under the secret followed by "&". It then sends the request and hands a 200
 * body to readToken, the only place that sets token and expireTime. Until apply has succeeded, the
 * getters return null and 0.
 */
package com.example.lingo.main.nui.token;

import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Fetches a speech service token with Aliyun's CreateToken call, signed with an access key pair.
 * The endpoint can be overridden with the system property "lingo.nls.token.url".
 */
public class AccessToken {
    private static final String TAG = "AccessToken";
    private static final String DEFAULT_REGION = "cn-shanghai";
    private static final String DEFAULT_URL = "https://nls-meta.cn-shanghai.aliyuncs.com";
    private static final int TIMEOUT_MS = 10000;

    private final String accessKeyId;
    private final String accessKeySecret;
    private final String regionId;

    /**
     * Written only by readToken; a later apply that fails leaves the earlier token and expiry in
     * place.
     */
    private String token;
    private long expireTime;

    /**
     * @param regionId null means "cn-shanghai"
     */
    public AccessToken(String accessKeyId, String accessKeySecret, String regionId) {
        // Nulls become empty strings so that percentEncode, which cannot encode null, still gets a
        // value.
        this.accessKeyId = accessKeyId == null ? "" : accessKeyId;
        this.accessKeySecret = accessKeySecret == null ? "" : accessKeySecret;
        this.regionId = regionId == null ? DEFAULT_REGION : regionId;
    }

    /**
     * Requests a token (blocking). An HTTP error or an answer without a token leaves getToken()
     * null. Throws only when the request itself fails.
     */
    public void apply() throws IOException {
        // The canonical query must list parameters sorted by key, and a TreeMap iterates them in
        // that order.
        Map<String, String> params = new TreeMap<>();
        params.put("AccessKeyId", accessKeyId);
        params.put("Action", "CreateToken");
        params.put("Format", "JSON");
        params.put("RegionId", regionId);
        params.put("SignatureMethod", "HMAC-SHA1");
        // A fresh nonce for each call keeps two requests made in the same second distinct.
        params.put("SignatureNonce", UUID.randomUUID().toString());
        params.put("SignatureVersion", "1.0");
        params.put("Timestamp", timestamp());
        params.put("Version", "2019-02-28");

        StringBuilder query = new StringBuilder();
        // Key and value are encoded separately, giving for example
        // "Action=CreateToken&Format=JSON" joined in key order.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(percentEncode(param.getKey())).append('=').append(percentEncode(param.getValue()));
        }
        String canonicalizedQuery = query.toString();
        // The query is encoded a second time here, so its "&" and "=" become %26 and %3D, and "/"
        // becomes %2F.
        String stringToSign = "GET&" + percentEncode("/") + "&" + percentEncode(canonicalizedQuery);
        String signature = sign(stringToSign, accessKeySecret + "&");

        String base = System.getProperty("lingo.nls.token.url", DEFAULT_URL);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // The signature goes in front of the same query string that was signed; its Base64 "+",
        // "/" and "=" are percent-encoded.
        URL url = new URL(base + "/?Signature=" + percentEncode(signature) + "&" + canonicalizedQuery);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            // getResponseCode sends the request; a connection failure throws out of apply after
            // the finally block disconnects.
            int code = connection.getResponseCode();
            // For status 400 and up, getInputStream throws, so the error stream is read instead;
            // it may be null, which gives an empty body.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = stream == null ? "" : readAll(stream);
            // Any status other than 200, including other 2xx codes, is only logged.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "CreateToken failed, HTTP " + code + ": " + body);
                return;
            }
            readToken(body);
        } finally {
            connection.disconnect();
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Expiry in seconds since the epoch, 0 without a token.
     */
    public long getExpireTime() {
        return expireTime;
    }

    private void readToken(String body) {
        try {
            // A body that is not JSON, or has fields of the wrong type, throws a RuntimeException
            // that is caught below; a null result counts as no token.
            JSONObject answer = JSON.parseObject(body);
            JSONObject tokenObject = answer == null ? null : answer.getJSONObject("Token");
            if (tokenObject == null || tokenObject.getString("Id") == null) {
                Log.e(TAG, "CreateToken answered without a token: " + body);
                return;
            }
            token = tokenObject.getString("Id");
            // getLongValue gives 0 when ExpireTime is missing.
            expireTime = tokenObject.getLongValue("ExpireTime");
        } catch (RuntimeException e) {
            Log.e(TAG, "CreateToken answer unreadable: " + body, e);
        }
    }

    private static String timestamp() {
        // A new formatter is made per call because SimpleDateFormat instances are not thread-safe;
        // Locale.US keeps the digits ASCII, and the UTC zone makes the literal 'Z' true.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * RFC 3986 encoding, as the signature requires.
     */
    private static String percentEncode(String value) {
        try {
            // URLEncoder does form encoding, so the replaces fix it for RFC 3986: "a b*~" becomes
            // "a+b*%7E" and then "a%20b%2A~". A literal "+" was already encoded as %2B, so the
            // first replace only touches spaces.
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String stringToSign, String key) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] digest = mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the signature on one line, with no trailing newline inside the URL.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Wrapped so that callers of apply handle a single checked exception type.
            throw new IOException("cannot sign the request", e);
        }
    }

    private static String readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding after all bytes are collected keeps multi-byte characters that straddle two
            // buffer reads intact.
            return out.toString("UTF-8");
        }
    }
}
