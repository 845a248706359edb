package org.velreren.android.pingback.filter;

/**
 * A base class to implement a Pingback filter.
 */
public abstract class BasePingbackFilter implements PingbackFilter {

    /**
     * Protected so only subclasses can construct it; subclasses still must implement accept.
     */
    protected BasePingbackFilter() {

    }
}
