package com.selnorio.micro.client.h5game.share;

/**
 * The name MyApp's share config gives the image loader.
 */
public class ShareProvider extends ShareImageLoader {
}
