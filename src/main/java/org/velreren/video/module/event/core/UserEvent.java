/*
 * Holds a single integer action code given at construction.
 */
package org.velreren.video.module.event.core;

public class UserEvent {
    private int action;
    public UserEvent(int event) {
        action = event;
    }
}
