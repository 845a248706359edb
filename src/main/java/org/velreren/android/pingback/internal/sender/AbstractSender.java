/*
 * Base for senders: each subclass builds and runs its own HTTP request in send, then passes the
 * response to handleResponse. handleResponse turns that response into a single success or failure
 * callback for the whole list of pingbacks the request carried.
 */
package org.velreren.android.pingback.internal.sender;

import com.velreren.net.adapter.HttpResponse;

import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.log.PingbackLog;

abstract class AbstractSender {

    protected static final String TAG = "PingbackManager.Sender";

    abstract void send(SendCallback callback);

    void handleResponse(List<Pingback> pingbacks, HttpResponse<Object> response,
                                SendCallback callback) {
        // A null response or callback drops the result with no callback and no log.
        if (response == null || callback == null) {
            return;
        }
        if (response.isSuccess()) {
            callback.onSuccess(pingbacks);
        } else {
            // The callback runs before the warnings are logged; the exception may be null, so a
            // stack trace is logged only when one is present.
            Exception exception = response.getException();
            callback.onFailure(pingbacks, exception);
            PingbackLog.warn(TAG, "Failed: ", pingbacks.size(), " ", pingbacks);

            if (exception != null) {
                PingbackLog.warnThrowable(TAG, exception);
            }
        }
    }
}
