package org.velreren.net.stack;

public interface DnsPolicy {
    /**
     * return null for bypass a address.
     */
    String getIpAddressByHostName(String hostname);
}
