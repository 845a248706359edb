/*
 * Checks that EventBusHelper's registerSafely and unregisterSafely can be called in any order and
 * any number of times on the shared singleton. isRegistered must reflect the latest call.
 * Subscriber appends every String event its @Subscribe method receives, so the list shows how many
 * deliveries happened.
 */
package org.velreren.basecore.eventbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Registering twice or unregistering a stranger never throws, and a subscriber gets each
 * event once while registered.
 */
public class EventBusHelperTest {

    public static class Subscriber {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void onEvent(String event) {
            events.add(event);
        }
    }

    @Test
    public void safeRegistrationDeliversEachEventOnceUntilUnregistered() {
        EventBusHelper helper = EventBusHelper.getInstance();
        Subscriber subscriber = new Subscriber();

        // Unregistering before any registration must not throw. The second registerSafely must not
        // add a second registration, which the single "hello" in the list proves.
        helper.unregisterSafely(subscriber);
        helper.registerSafely(subscriber);
        helper.registerSafely(subscriber);
        assertTrue(helper.isRegistered(subscriber));
        helper.getEventBus().post("hello");

        helper.unregisterSafely(subscriber);
        helper.unregisterSafely(subscriber);
        assertFalse(helper.isRegistered(subscriber));
        // Posted after unregistering; it must not appear in the list.
        helper.getEventBus().post("after");

        assertEquals(java.util.Collections.singletonList("hello"), subscriber.events);
    }

    @Test
    public void nullOrSubscriberlessObjectsAreHandledWithoutThrowing() {
        EventBusHelper helper = EventBusHelper.getInstance();
        // isRegistered(null) is expected to be true. registerSafely must accept null, and an
        // object with no @Subscribe methods must be accepted yet stay unregistered.
        assertTrue(helper.isRegistered(null));
        helper.registerSafely(null);
        Object noSubscribeMethods = new Object();
        helper.registerSafely(noSubscribeMethods);
        assertFalse(helper.isRegistered(noSubscribeMethods));
    }
}
