package org.velreren.basecore.imageloader.gif;

/**
 * One frame of a GIF, as listed in GifHeader.frames.
 */
public class GifFrame {
}
