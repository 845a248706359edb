/*
 * Applies a request's RequestModifier to an outgoing OkHttp request from inside a network
 * interceptor. A RequestInfo built from both requests is passed to modifyUrl. The query, POST and
 * header maps read from that RequestInfo are then merged into a rebuilt request.
 */
package org.velreren.net.stack.okhttp;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.velreren.net.HttpLog;
import org.velreren.net.stack.RequestModifier;

class RequestRewriter {

    static Request rewrite(Request okhttpRequest, org.velreren.net.Request request) {

        long start = 0L;
        if (HttpLog.DEBUG) {
            start = System.currentTimeMillis();
        }

        RequestInfo entity = new RequestInfo(okhttpRequest, request);
        RequestModifier requestModifier = request.getRequestModifier();
        String newUrl = requestModifier.modifyUrl(entity);
        Request.Builder requestBuilder = okhttpRequest.newBuilder();

        Map<String, String> queryParams = entity.getQueryParams();
        if (queryParams != null && queryParams.size() > 0) {
            HttpUrl.Builder builder;
            // If the modifier returns the same URL (ignoring case), the current URL is kept along
            // with its existing query. setQueryParameter replaces same-named values, e.g. ?a=1
            // with {a=2} gives ?a=2.
            if (newUrl.equalsIgnoreCase(entity.getUrl())) {
                builder = okhttpRequest.url().newBuilder();
            } else {
                builder = HttpUrl.parse(newUrl).newBuilder();
            }
            for (String name : queryParams.keySet()) {
                builder.setQueryParameter(name, queryParams.get(name));
            }
            requestBuilder.url(builder.build());
        } else {
            if ( !newUrl.equalsIgnoreCase(entity.getUrl()) )
                requestBuilder.url(newUrl);
        }

        int length = -1;

        // Only POST bodies are rebuilt, and only when POST params exist. Original params that were
        // not overridden are added back before re-encoding, e.g. original {a=1,b=2} plus new {b=3}
        // gives {a=1,b=3}.
        if ( okhttpRequest.method().equals("POST") ) {
            Map<String, String> postBodyParams = entity.getPostParams();
            if ( postBodyParams != null && postBodyParams.size()>0 ) {

                Map<String, String> originalParams = entity.getOriginalParams();
                for ( String key : originalParams.keySet() ) {
                    if ( !postBodyParams.containsKey(key)) {
                        postBodyParams.put(key, originalParams.get(key));
                    }
                }

                byte[] body = request.encodeParameters(postBodyParams, request.getParamsEncoding());
                length = body.length;
                requestBuilder.post( RequestBody
                        .create( MediaType.parse( request.getBodyContentType()), body ) );
            }
        }

        Map<String, String> headers = entity.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (String name : headers.keySet()) {
                requestBuilder.header(name, headers.get(name));
            }
        }


        // Content-length is set only when a new body was built; otherwise length stays -1 and the
        // header is left unchanged.
        if ( length >=0 )
            requestBuilder.header("Content-length", String.valueOf(length));

        Request newRequest = requestBuilder.build();

        if (HttpLog.DEBUG) {
            long time = System.currentTimeMillis() - start;
            HttpLog.log("generateNewRequest cost time: " + time);
        }

        return newRequest;
    }
}
