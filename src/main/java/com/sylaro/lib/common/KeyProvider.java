package com.sylaro.lib.common;

/**
 * The AES key that DeviceInfo encrypts the stored device id with (16 bytes: AES-128).
 */
public class KeyProvider {

	/**
	 * Changing this key makes device ids stored under the old key impossible to decrypt.
	 */
	private static final String KEY = "adpDeviceIdKey16";

	public static String getKey() {
		return KEY;
	}
}
