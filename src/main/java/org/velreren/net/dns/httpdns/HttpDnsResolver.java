package org.velreren.net.dns.httpdns;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.velreren.net.HttpLog;
import org.velreren.net.ServerOverride;

/**
 * A simple HTTP DNS client.
 */
public class HttpDnsResolver {

    private String dnsServer;
    private String dnsDomain;
    /**
     * Cached after the first successful lookup and never refreshed, so every later resolve goes
     * straight to this server.
     */
    private String preferServer;
    private Random random;

    /**
     * Constructor.
     *
     * @param server - the HTTP DNS server IP.
     * @param httpDnsDomain - the HTTP DNS domain.
     */
    public HttpDnsResolver(String server, String httpDnsDomain) {
        dnsServer = server;
        dnsDomain = httpDnsDomain;
        preferServer = null;
        random = new Random();
    }

    /**
     * Request the DNS server for an IP address corresponding to a given domain name.
     *
     * @param urlToGet - the request URL.
     * @return the first entry of the result string.
     * @throws Exception if the request failed.
     */
    private String queryServer(String urlToGet) throws Exception {
        // The server must echo this random value in its Check-Number response header, and a
        // mismatch rejects the answer.
        int checkNum = random.nextInt();
        StringBuilder result = new StringBuilder();
        URL url = new URL(ServerOverride.apply(urlToGet));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Check-Number", Integer.toString(checkNum));
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        reader.close();

        // Headers are checked after the body is read. A missing Check-Number or Query-Result
        // header is not treated as an error.
        Map<String, List<String>> headers = connection.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // check the check-number in HTTP response header.
            if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Check-Number")) {
                String checkNumStr = entry.getValue().get(0);
                if (!checkNumStr.trim().equals(Integer.toString(checkNum))) {
                    throw new Exception("Check-Number not match.");
                }
            } else if (entry.getKey() != null && entry.getKey().equalsIgnoreCase("Query-Result")) {
                // check the query result.
                String queryResult = entry.getValue().get(0);
                // Query-Result must equal the whole body with line breaks removed, because
                // readLine drops them.
                if (!result.toString().equals(queryResult)) {
                    throw new Exception("Query-Result not match");
                }
            }
        }
        return result.toString().split(";")[0];
    }

    /**
     * Get the IP corresponding to the domain name.
     *
     * @param domain - the domain name.
     * @return a IP string corresponding to the domain name.
     * @throws Exception if resolve IP failed.
     */
    public String resolve(String domain) throws Exception {
        String ip = null;
        // A null or empty domain returns null without any network request.
        if (null != domain && 0 != domain.length()) {
            // query the prefer dns server.
            if (null == preferServer) {
                // The first query asks the configured server for the DNS domain itself. If it
                // throws, the cache stays unset and the next call tries again.
                preferServer = queryServer(String.format("http://%s/d?dn=%s", dnsServer, dnsDomain));
                if (HttpLog.DEBUG) {
                    HttpLog.log("getDomainIp->preferServer: %s", preferServer);
                }
            }
            // query the certain server.
            String result = queryServer(String.format("http://%s/d?dn=%s", preferServer, domain));
            if (HttpLog.DEBUG) {
                HttpLog.log("getDomainIp->result: %s", result);
            }
            if (null != result && 0 != result.length()) {
                String[] ips = result.split(";");
                ip = ips[0];
            }
        }
        return ip;
    }
}
