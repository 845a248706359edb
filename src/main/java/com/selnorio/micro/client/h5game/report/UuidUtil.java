package com.selnorio.micro.client.h5game.report;

import android.content.Context;
import android.text.TextUtils;

import com.selnorio.micro.client.h5game.utils.SettingsPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in the SETTING preferences, so it stays the same for the
 * life of the installation.
 */
public class UuidUtil {

    /**
     * synchronized so that concurrent first calls run the read-and-create step one at a time.
     */
    public static synchronized String getUuid(Context context) {
        SettingsPreferences prefs = SettingsPreferences.getInstance(context, SettingsPreferences.PREFERENCE_NAME);
        String uuid = prefs.getString(SettingsPreferences.UUID);
        // An empty stored value counts as missing and is replaced.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.putString(SettingsPreferences.UUID, uuid);
        }
        return uuid;
    }
}
