/*
 * Callback that receives a dispatched command code and its arguments, and returns any result.
 */
package org.velreren.basecore.command;

public interface CommandHandler {
    Object invoke(int cmd, Object... args);
}
