/*
 * Holds the timings of one HTTP call phase by phase: the call, DNS, connect, TLS handshake,
 * request headers and body, and response headers and body. Each phase has a start field, an end
 * field and a cost field, and other code fills them in. toString reports only the url and the
 * eight costs.
 */
package org.velreren.net.stack.okhttp;

/**
 * Timings of one call, filled by OkHttpEventListener (elapsed-realtime milliseconds).
 */
public class OkHttpStatistics {
    public String url;
    public long callStartTime;
    public long callEndTime;
    public long callCost;
    public long dnsStartTime;
    public long dnsEndTime;
    public long dnsCost;
    public long connectStartTime;
    public long connectEndTime;
    public long connectCost;
    public long secureConnectStartTime;
    public long secureConnectEndTime;
    public long secureConnectCost;
    public long requestHeadersStartTime;
    public long requestHeadersEndTime;
    public long requestHeadersCost;
    public long requestBodyStartTime;
    public long requestBodyEndTime;
    public long requestBodyCost;
    public long responseHeadersStartTime;
    public long responseHeadersEndTime;
    public long responseHeadersCost;
    public long responseBodyStartTime;
    public long responseBodyEndTime;
    public long responseBodyCost;

    @Override
    public String toString() {
        // Start and end times are left out of the text, and a cost that was never assigned prints
        // as 0ms, the default of a long field.
        return "url=" + url + ", call=" + callCost + "ms, dns=" + dnsCost + "ms, connect=" + connectCost
                + "ms, secureConnect=" + secureConnectCost + "ms, requestHeaders=" + requestHeadersCost
                + "ms, requestBody=" + requestBodyCost + "ms, responseHeaders=" + responseHeadersCost
                + "ms, responseBody=" + responseBodyCost + "ms";
    }
}
