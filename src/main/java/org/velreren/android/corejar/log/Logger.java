/*
 * Logging contract with one method per severity, each taking a key, a message and extra arguments.
 */
package org.velreren.android.corejar.log;

public interface Logger {
	void verbose(String key, String message, Object... args);

    void debug(String key, String message, Object... args);

    void info(String key, String message, Object... args);

    void warn(String key, String message, Object... args);

    void error(String key, String message, Object... args);
}
