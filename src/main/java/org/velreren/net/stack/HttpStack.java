package org.velreren.net.stack;

import java.io.IOException;
import java.util.Map;

import org.velreren.net.Request;
import org.velreren.net.response.ResponseMeta;
import org.velreren.net.exception.AuthFailureException;

public interface HttpStack {

    /**
     * Performs an HTTP request with the given parameters.
     *
     * @param request      the request to perform
     * @param headers      additional headers to add to the request
     * @return the HTTP response
     */
    ResponseMeta performRequest(Request<?> request, Map<String,
            String> headers) throws IOException, AuthFailureException;
}
