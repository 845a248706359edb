package org.velreren.basecore.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.velreren.android.corejar.log.CoreLog;

/**
 * AES-128/CBC with the app's fixed key and IV, Base64 on the outside. The same text always gives
 * the same cipher text, so stored values can be matched by their encrypted form (the user record
 * store finds its row by the encrypted account). Both give "" when the input is empty or not
 * theirs.
 */
public class AesUtils {
    private static final String TAG = "AesUtils";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 UTF-8 bytes, so AES-128. Changing it leaves every stored value undecryptable and
     * unmatched.
     */
    private static final byte[] KEY = "h5game.id.store!".getBytes(StandardCharsets.UTF_8);
    /**
     * The IV must be 16 bytes, one AES block. Keeping it fixed makes encryption deterministic.
     */
    private static final byte[] IV = "h5game.iv.vector".getBytes(StandardCharsets.UTF_8);

    /**
     * A new Cipher on each call, since Cipher instances are not thread-safe.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    public static String encrypt(String plain) {
        if (plain == null || plain.isEmpty()) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps line breaks out of stored values, and decrypt reads them with the same
            // flag.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            CoreLog.error(TAG, "encrypt failed: ", e);
            return "";
        }
    }

    public static String decrypt(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            // Bad Base64 throws IllegalArgumentException and a wrong key or padding throws in
            // doFinal; both return "".
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            CoreLog.error(TAG, "decrypt failed: ", e);
            return "";
        }
    }
}
