package org.teldetix.video.mode;

import java.io.Serializable;

/**
 * The seek preview image, passed to the preview window as a Serializable.
 */
public class PreviewImage implements Serializable {
    /**
     * Pinned, so the serialized form stays readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;
}
