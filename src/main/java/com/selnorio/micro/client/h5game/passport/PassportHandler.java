package com.selnorio.micro.client.h5game.passport;

import android.content.Context;
import android.content.Intent;

/**
 * The app's answer to PassportConfig.callback: the passport server refused the session and the
 * user has been signed out, so the open game pages close, as after a logout from the page.
 */
public class PassportHandler {

    public static void handle(Context context) {
        context.sendBroadcast(new Intent("com.clear.game"));
    }
}
