package org.velreren.net.dns;

/**
 * DnsAdapter treats a null or empty answer the same way and falls back to system DNS.
 */
public interface DnsPolicy {
    /**
     * return null for bypass a address.
     */
    String getIpAddressByHostName(String hostname);
}
