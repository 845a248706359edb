package org.velreren.basecore.crypto;

/**
 * The name the user record store uses for {@link AesUtils}.
 */
public class CryptoUtil extends AesUtils {
}
