package com.example.lingo.mine.huaweiCharge.common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature of Huawei IAP purchase data before a product is delivered.
 */
public class CipherUtil {
    private static final String TAG = "CipherUtil";
    private static final String SIGN_ALGORITHM = "SHA256WithRSA";
    /**
     * Placeholder for the app's IAP public key from AppGallery Connect. It is no key, so every
     * check fails until the real one is put here.
     */
    private static final String PUBLIC_KEY = "YOUR_IAP_PUBLIC_KEY";

    /**
     * Verifies content against its Base64 SHA256WithRSA signature with the Base64 X.509 RSA public
     * key; false on any failure (empty input, bad Base64, bad key, wrong signature).
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            Log.e(TAG, "doCheck: content, sign or publicKey is empty");
            return false;
        }
        try {
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "doCheck failed: " + e.getMessage());
            return false;
        }
    }

    public static String getPublicKey() {
        return PUBLIC_KEY;
    }
}
