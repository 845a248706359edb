/*
 * Sends one pingback as an HTTP GET, adding its params to the request one by one. The request's
 * automatic common params are turned off, and the pingback's own applyCommonParams runs before its
 * params are read. An empty URL, or an exception while collecting params, ends send without any
 * callback.
 */
package org.velreren.android.pingback.internal.sender;

import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.HttpResponse;

import java.util.Collections;
import java.util.Map;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.log.PingbackLog;
import org.velreren.android.pingback.internal.util.UrlUtils;

class GetRequestSender extends AbstractSender {
    private Pingback pingback;

    GetRequestSender(Pingback pingback) {
        this.pingback = pingback;
    }

    @Override
    void send(SendCallback callback) {
        String url = pingback.getUrl();

        // Returns before any request or callback, so the caller never hears about this pingback.
        if (UrlUtils.isEmpty(url)) {
            return;
        }

        HttpRequest.Builder<Object> builder = new HttpRequest.Builder<>()
                .setMethod(HttpRequest.Method.GET)
                .setUrl(url)
                .setAutoAddCommonParams(false)
                .setAutoAddNetSecParams(pingback.getAddNetSecurityParams())
                .setGenericType(Object.class);

        // An exception from either applying common params or reading the params is logged and ends
        // send, again with no callback.
        try {
            pingback.applyCommonParams();

            Map<String, String> params = pingback.getParams();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addParam(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            PingbackLog.errorThrowable(TAG, e);
            return;
        }

        // execute returns the response directly, so send blocks its thread until the request
        // finishes.
        HttpResponse<Object> response = builder.build().execute();
        handleResponse(Collections.singletonList(pingback), response, callback);
    }
}
