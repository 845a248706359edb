/*
 * Receives the outcome of one HTTP request together with the pingbacks it carried; on failure the
 * exception may be null.
 */
package org.velreren.android.pingback.internal.sender;

import java.util.List;

import org.velreren.android.pingback.Pingback;

public interface SendCallback {

    void onSuccess(List<Pingback> pingbacks);

    void onFailure(List<Pingback> pingbacks, Exception exception);
}
