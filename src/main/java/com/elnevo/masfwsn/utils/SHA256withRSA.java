package com.elnevo.masfwsn.utils;

import android.util.Base64;

import com.orhanobut.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * SHA256withRSA签名
 */
public class SHA256withRSA {

    /**
     * Signs the content's UTF-8 bytes with a Base64 PKCS#8 RSA key and returns the signature in
     * Base64; null when the key can't be read or used.
     */
    public static String sign(String privateKey, String content) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.e("签名出错" + e);
            return null;
        }
    }
}
