package org.velreren.net.response;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Data and headers returned from a network request.
 */
public class NetworkResponse {
    /**
     * Creates a new network response.
     *
     * @param statusCode the HTTP status code
     * @param stream     Raw data from stream.
     * @param headers    Headers returned with this response, or null for none
     * @param notModified   True if the server returned a 304 and the data was already in cache
     * @param networkTimeMs Round-trip network time to receive network response
     */
    public NetworkResponse(int statusCode, InputStream stream,
                           Map<String, String> headers,
                           boolean notModified, long networkTimeMs,
                           long contentLength, Map<String, List<String>> multiHeaders) {
        // A streamed response: data and stringContent are null, and contentLength is taken from
        // the caller rather than from the body.
        this.statusCode = statusCode;
        this.data = null;
        this.headers = headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.stream = stream;
        this.contentLength = contentLength;
        this.protocolType = null;
        this.httpVersion = null;
        this.stringContent = null;
        this.multiHeaders = multiHeaders;
    }

    /**
     * Creates a new network response.
     *
     * @param statusCode the HTTP status code
     * @param data       Response body
     * @param headers    Headers returned with this response, or null for none
     * @param notModified   True if the server returned a 304 and the data was already in cache
     * @param networkTimeMs Round-trip network time to receive network response
     */
    public NetworkResponse(int statusCode, byte[] data,
                           Map<String, String> headers,
                           boolean notModified, long networkTimeMs,
                           String protocolType, String httpVersion,
                           Map<String, List<String>> multiHeaders) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.stream = null;
        // contentLength always equals the body length here; a null body gives 0.
        this.contentLength = data == null ? 0 : data.length;
        this.protocolType = protocolType;
        this.httpVersion = httpVersion;
        this.stringContent = null;
        this.multiHeaders = multiHeaders;
    }

    /**
     * Creates a new network response.
     *
     * @param statusCode the HTTP status code
     * @param data       Response body
     * @param headers    Headers returned with this response, or null for none
     * @param notModified   True if the server returned a 304 and the data was already in cache
     * @param networkTimeMs Round-trip network time to receive network response
     */
    public NetworkResponse(int statusCode, String data,
                           Map<String, String> headers,
                           boolean notModified, long networkTimeMs,
                           long contentLength, String protocolType,
                           String httpVersion,
                           Map<String, List<String>> multiHeaders) {
        this.statusCode = statusCode;
        this.data = null;
        this.headers = headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
        this.stream = null;
        this.contentLength = contentLength;
        this.protocolType = protocolType;
        this.httpVersion = httpVersion;
        // The text body goes into stringContent and data stays null, so readers have to check both
        // fields.
        this.stringContent = data;
        this.multiHeaders = multiHeaders;
    }

    public NetworkResponse(byte[] data, Map<String, String> headers) {
        // Shorthand for a 200 response that was not a 304; networkTimeMs is -1, meaning unknown.
        this(HttpURLConnection.HTTP_OK, data, headers,
                false, -1l, null, null, null);
    }

    public NetworkResponse(String data, Map<String, String> headers, long contentLength) {
        this(HttpURLConnection.HTTP_OK, data, headers,
                false, -1l, contentLength, null, null, null);
    }

    /**
     * Headers default to an empty map rather than null.
     */
    public NetworkResponse(byte[] data) {
        this(HttpURLConnection.HTTP_OK, data, Collections.<String, String>emptyMap(),
                false, -1l, null, null, null);
    }

    /**
     * The HTTP status code.
     */
    public final int statusCode;

    /**
     * Raw data from this response.
     */
    public final byte[] data;

    public final String stringContent;

    /**
     * Response headers.
     */
    public final Map<String, String> headers;

    /**
     * True if the server returned a 304 (Not Modified).
     */
    public final boolean notModified;

    /**
     * Network roundtrip time in milliseconds.
     */
    public final long networkTimeMs;

    public final InputStream stream;

    public final long contentLength;

    /**
     * protocol type of the response. type is 1 represents http, type is 2 represent https
     */
    public final String protocolType;

    /**
     * the version of the protocol to reach for the http request
     */
    public final String httpVersion;

    /**
     * Response headers.
     */
    public final Map<String, List<String>> multiHeaders;
}
