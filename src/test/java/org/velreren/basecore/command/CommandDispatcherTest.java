/*
 * Checks that CommandDispatcher.dispatch passes the command number and its varargs to the static
 * handler field and returns what the handler returns. While no handler is set, dispatch is
 * expected to return null.
 */
package org.velreren.basecore.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

/**
 * A command reaches the registered handler with its arguments; without one it is dropped.
 */
public class CommandDispatcherTest {

    @After
    public void tearDown() {
        // The handler is a static field shared across tests, so it is cleared here to keep this
        // handler out of any later test.
        CommandDispatcher.handler = null;
    }

    @Test
    public void commandGoesToTheHandlerOrIsDropped() {
        assertNull(CommandDispatcher.dispatch(7, "a"));

        CommandDispatcher.handler = new CommandHandler() {
            @Override
            public Object invoke(int cmd, Object... args) {
                // For dispatch(7, "a", "b") this builds "7" + ":" + "2" + ":" + "b", which is the
                // "7:2:b" asserted below.
                return cmd + ":" + args.length + ":" + args[1];
            }
        };
        assertEquals("7:2:b", CommandDispatcher.dispatch(7, "a", "b"));
    }
}
