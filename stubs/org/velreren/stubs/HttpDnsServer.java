/*
 * STAND-IN, not part of the app: plays the HTTP-DNS service that the network stack asks at its
 * fixed IP (and any other HTTP-DNS server IP) when it guards against DNS hijacking. Register it
 * under the server's IP. It answers GET /d?dn=<name> the way HttpDnsResolver reads it: the body is
 * "ip;ip..." (one IP here), the Check-Number header echoes the request's, Query-Result repeats the
 * body. Asked for the service's own domain it names itself as the preferred server; an IP literal
 * resolves to itself, and every other name to the loopback address, where StubServer plays all hosts.
 */
package org.velreren.stubs;

import java.net.InetAddress;

public final class HttpDnsServer implements StubServer.Handler {

    private final String serviceDomain;

    /** @param serviceDomain the domain that names the HTTP-DNS service itself */
    public HttpDnsServer(String serviceDomain) {
        this.serviceDomain = serviceDomain;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        String name = request.param("dn");
        if (!"/d".equals(request.path) || name == null || name.isEmpty()) {
            return StubServer.Response.text(400, "dn missing");
        }
        String ip;
        if (name.equals(serviceDomain)) {
            ip = request.host;
        } else if (isIpLiteral(name)) {
            ip = name;
        } else {
            ip = InetAddress.getLoopbackAddress().getHostAddress();
        }
        StubServer.Response response = StubServer.Response.text(200, ip).header("Query-Result", ip);
        String check = request.header("Check-Number");
        if (check != null) {
            response.header("Check-Number", check);
        }
        return response;
    }

    private static boolean isIpLiteral(String name) {
        return name.matches("\\d{1,3}(\\.\\d{1,3}){3}") || name.contains(":");
    }
}
