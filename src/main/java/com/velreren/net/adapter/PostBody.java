/*
 * Bundles a POST payload of any type with its content type, its character encoding and a BodyType
 * tag naming the kind of payload.
 */
package com.velreren.net.adapter;

public class PostBody<T> {

    public static final String CONTENT_TYPE_FROM = "application/x-www-form-urlencoded";
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_STREAM = "application/octet-stream";

    public static final String ENCODING_UTF8 = "UTF-8";

    /**
     * POST body type
     */
    public enum BodyType {
        STRING_BODY,
        JSON_BODY,
        BYTE_ARRAY_BODY,
        FORM_BODY,
        POST_FILE_BODY
    }

    T body;
    String contentType;
    String encoding;
    BodyType bodyType;

    /**
     * The encoding defaults to UTF-8 when none is given.
     */
    public PostBody(T body, String contentType, BodyType bodyType) {
        this(body, contentType, ENCODING_UTF8, bodyType);
    }

    /**
     * contentType is stored as given, and nothing checks that it agrees with bodyType.
     */
    public PostBody(T body, String contentType, String encoding, BodyType bodyType) {
        this.body = body;
        this.contentType = contentType;
        this.encoding = encoding;
        this.bodyType = bodyType;
    }
}
