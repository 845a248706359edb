/*
 * Callback that receives a fingerprint string on success or on error.
 */
package org.velreren.video.module.fingerprint.exbean;

public interface FingerPrintListener {
    void onSuccess(String fingerPrint);

    void onError(String fingerPrint);
}
