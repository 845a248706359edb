package com.sylaro.lib.common;

import android.util.Base64;

/**
 * Turns the cipher bytes of AesCrypt into text and back (Base64, one line).
 */
public class TextCodec {

	public static String encode(byte[] data) {
		// NO_WRAP keeps the text on one line; decode must use the same flag.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.NO_WRAP);
	}
}
