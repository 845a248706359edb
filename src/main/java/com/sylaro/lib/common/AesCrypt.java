/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, using the bytes of the
 * key string directly as the AES key. The public pair fixes the algorithm names and passes them to
 * private workers, which build a fresh key and cipher on each call. Ciphertext bytes go through
 * TextCodec to become text and come back through it when decrypting. Any exception is logged and
 * makes the method return null instead of throwing.
 */
package com.sylaro.lib.common;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypt {
	public static final String TAG = "BaseLib.crypt";

	public static String decrypt(String decryptString, String decryptKey) {
		String ret = decryptWithAlgorithm(decryptString, decryptKey, "AES", "AES/ECB/PKCS5Padding");
		return ret;
	}
	
	public static String encrypt(String encryptString, String encryptKey) {
		String ret = encryptWithAlgorithm(encryptString, encryptKey, "AES", "AES/ECB/PKCS5Padding");
		return ret;
	}
	
	@SuppressLint("TrulyRandom")
	private static String encryptWithAlgorithm(String encryptString, String encryptKey, String algorithmType, String algorithmDesc) {
		String ret = null;
		try {
			//AesCrypt Algorithm=AES
			SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), algorithmType);
			//encrypt algorithm description = algorithmDesc, Mode = ECB, padding = PKCS5Padding
			Cipher cipher = Cipher.getInstance(algorithmDesc);
			// Cipher.init rejects a key whose byte length is not 16, 24 or 32, so such a key ends
			// in the catch and yields null.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] encryptedData = cipher.doFinal(encryptString.getBytes());
			ret = TextCodec.encode(encryptedData);
		} catch (Exception ignor) {
        	DebugLog.errorThrowable(TAG, "encrypt error", ignor);
        }
		return ret;
	}
	
	private static String decryptWithAlgorithm(String decryptString, String decryptKey, String algorithmType, String algorithmDesc) {
		String ret = null;
		try {
			// Input must be text produced by encrypt with the same key; a wrong key or altered
			// text usually fails the padding check and returns null.
			byte[] decryptData = TextCodec.decode(decryptString);
			SecretKeySpec key = new SecretKeySpec(decryptKey.getBytes(), algorithmType);
			Cipher cipher = Cipher.getInstance(algorithmDesc);
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] result = cipher.doFinal(decryptData);
			// Uses the platform default charset, matching the getBytes call in encrypt.
			ret = new String(result);
		} catch (Exception ignor) {
        	DebugLog.errorThrowable(TAG, "decrypt error", ignor);
        }
		return ret;
	}
	
}
