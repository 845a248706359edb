package org.velreren.basecore.io;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    /**
     * Closes the stream, ignoring a null stream and any failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close failures are dropped because this runs in finally blocks, where a throw
                // would replace the method's result.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
