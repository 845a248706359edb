/*
 * Checked exception for a missing system permission; any detail message gets a fixed prefix.
 */
package org.velreren.basecore.storage;

public class NoPermissionException extends Exception {
    private static String messagePrefix = "No System Permission: ";

    public NoPermissionException() {
        super();
    }

    public NoPermissionException(String detailMessage) {
        super(messagePrefix + detailMessage);
    }
}
