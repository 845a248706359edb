package com.selnorio.micro.client.h5game.share;

/**
 * The name MyApp's share config gives the share item listener.
 */
public class ShareHandler extends ShareToast {
}
