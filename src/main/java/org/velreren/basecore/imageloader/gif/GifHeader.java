/*
 * Mutable holder for GIF-wide data: canvas size, frame and loop counts, color table, transparency
 * and disposal settings, and the frame list.
 */
package org.velreren.basecore.imageloader.gif;

import java.util.ArrayList;
import java.util.List;

public class GifHeader {
    public int width; // full image width
    public int height; // full image height
    public int frameCount;
    public int loopCount;

    public int[] colorTable = null;
    public int transparentIndex = 0;
    public int disposalMethod = 0;

    public List<GifFrame> frames = new ArrayList<GifFrame>();
}
