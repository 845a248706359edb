package org.velreren.basecore.codec;

import android.util.Base64;

public class Base64Utils {

    /**
     * Base64 of the bytes, with android.util.Base64 flags.
     */
    public static byte[] encode(byte[] input, int flags) {
        // Returns bytes, not a String; DEFAULT flags wrap lines, NO_WRAP does not.
        return Base64.encode(input, flags);
    }
}
