package org.velreren.basecore.widget.customcamera.listener;

/**
 * Told by CaptureLayout which review or album control was clicked.
 */
public interface TypeListener {

    void cancel();

    void confirm();

    void openAlbum();
}
