package com.selnorio.micro.client.h5game.share;

/**
 * The name MyApp's share config gives the debug logger.
 */
public class ShareAdapter extends ShareDebugLogger {
}
