package org.velreren.android.pingback.filter;

import org.velreren.android.pingback.Pingback;

/**
 * Filter those Pingbacks that matches conditions.
 */
public interface PingbackFilter {

    /**
     * @param pingback which will be checked if matches conditions
     * @return TRUE if the pingback matches conditions and false if not
     */
    boolean accept(Pingback pingback);
}
