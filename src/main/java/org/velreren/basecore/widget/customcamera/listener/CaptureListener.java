package org.velreren.basecore.widget.customcamera.listener;

/**
 * Told by CaptureLayout when the capture button is clicked.
 */
public interface CaptureListener {

    void capture();
}
