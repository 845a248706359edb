/*
 * Enum of five constants, with no fields or behavior of their own.
 */
package org.velreren.android.pingback;

public enum PbTrigger {
    DELAY_TIME_UP, CLIENT_START, ACCUMULATE_END, ADD, RETRY
}
