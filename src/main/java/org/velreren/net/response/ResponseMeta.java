/*
 * Holds response metadata in mutable public fields set one at a time. The protocol version is
 * derived from the OkHttp protocol, and the scheme is coded as "1" for http and "2" for https,
 * matching the protocolType description on NetworkResponse.
 */
package org.velreren.net.response;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Protocol;
import okhttp3.Request;

/**
 * Meta data of response
 */
public class ResponseMeta {
    public int statusCode;
    public String scheme;
    public Map<String, String> headers = Collections.emptyMap();
    public InputStream stream;
    public long contentLength;
    public String protocolVersion = null;
    public Map<String, List<String>> multiHeaders;

    public ResponseMeta(int statusCode) {
       this.statusCode = statusCode;
    }

    public void setProtocol(Protocol protocol) {
        // Only HTTP/1.0, HTTP/1.1 and HTTP/2 get a version string; any other protocol value clears
        // it to null.
        switch (protocol) {
            case HTTP_1_0:
                protocolVersion = "1.0";
                break;
            case HTTP_1_1:
                protocolVersion = "1.1";
                break;
            case HTTP_2:
                protocolVersion = "2.0";
                break;
            default:
                protocolVersion = null;
        }
    }

    public void setSchemeFromRequest(Request request) {
        String type = request.url().scheme();
        // The comparison ignores case, so "HTTPS" also gives "2"; any other scheme gives null.
        if (type.equalsIgnoreCase("http")) {
            scheme = "1";
        } else if (type.equalsIgnoreCase("https")) {
            scheme = "2";
        } else {
            scheme = null;
        }
    }
}
