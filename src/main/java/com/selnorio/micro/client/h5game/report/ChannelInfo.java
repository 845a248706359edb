package com.selnorio.micro.client.h5game.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel (qd id) the build was made for: the CHANNEL meta-data of the
 * application in the manifest, "" when it has none.
 */
public class ChannelInfo {
    private static final String META_CHANNEL = "CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(META_CHANNEL) != null) {
                // A digit-only manifest value is read as an Integer, so it is converted to text
                // rather than cast.
                return String.valueOf(info.metaData.get(META_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure the channel is "" as well.
            e.printStackTrace();
        }
        return "";
    }
}
