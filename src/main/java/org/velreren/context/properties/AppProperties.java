package org.velreren.context.properties;

/**
 * Build-wide properties. isActive tells whether the alternate platform build is active; it is
 * switched on with the system property app.properties.active=true.
 */
public class AppProperties {
    public static final String KEY_ACTIVE = "app.properties.active";

    public static boolean isActive() {
        // Unset, or any value other than true (in any case), gives false.
        return Boolean.parseBoolean(System.getProperty(KEY_ACTIVE, "false"));
    }
}
