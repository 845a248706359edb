package org.velreren.context.constants;

/**
 * MKEY is a compile-time constant, so callers inline it and need rebuilding after a change.
 */
public class AppConstants {
    /**
     * The app's key at the statistics service (the pingback "mkey"); set for your own deployment.
     */
    public static final String MKEY = "YOUR_MKEY";
}
