package org.velreren.context.device;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

import org.velreren.basecore.crypto.Md5Utils;
import org.velreren.basecore.utils.IdPreferences;

/**
 * The second-generation device id: made once from a random UUID (no hardware ids), kept with the
 * other ids in IdPreferences.
 */
public class DeviceIdentifier {
    private static final String KEY_ID_V2 = "qyidv2";
    private static String idV2Cache;

    /**
     * The id is read from IdPreferences once per process and then cached; a new one is made and
     * stored only when none is stored yet.
     */
    public static synchronized String getIdV2(Context context) {
        if (TextUtils.isEmpty(idV2Cache)) {
            String id = IdPreferences.get(context, KEY_ID_V2);
            if (TextUtils.isEmpty(id)) {
                // An MD5 of a random UUID, so the id carries no hardware data.
                id = Md5Utils.md5(UUID.randomUUID().toString());
                IdPreferences.put(context, KEY_ID_V2, id);
            }
            idV2Cache = id;
        }
        return idV2Cache;
    }
}
