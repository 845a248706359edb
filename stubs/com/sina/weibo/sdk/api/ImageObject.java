/*
 * Stand-in for the Sina Weibo SDK, which no registry serves: the image part of a Weibo message.
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
