package com.iqiyi.passportsdk.internal;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts what the passport server must not get in clear (phone numbers, passwords, accounts):
 * RSA (PKCS#1 padding) with the passport server's public key, Base64 without line breaks. The key
 * here is the one of the passport stand-in; a build for a real server puts that server's key here.
 */
public class EncryptUtils {

    /**
     * X.509 SubjectPublicKeyInfo in Base64, the form X509EncodedKeySpec reads.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDG2LAZ12RQmh220b6nETRq/o33LszNHVxOcSJDTYZvcTJree2+rDOxyQ0RFLfshj6xsgQnGYvUAxZy3NaxhM+Go6aKoDgXO/mq6CtUWU1JUDcUjRmHkXM8NeYm3wXu8k5vxIijzvNBb/wYoaFec/FrK42T8mQgFzEEayIe0chq5wIDAQAB";

    /** The encrypted text, or "" for null or empty text or when encryption fails. */
    public static String encrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            // The key is parsed again on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 padding limits the input to the key's size in bytes less 11. Longer text
            // throws and comes back as "". The padding is random, so the same text encrypts
            // differently each time.
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            // Callers cannot tell a failure from empty input: both give "".
            return "";
        }
    }
}
