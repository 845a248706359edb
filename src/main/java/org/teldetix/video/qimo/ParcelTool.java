package org.teldetix.video.qimo;

import android.os.Parcel;

/**
 * Writes and reads a boolean as one byte, 1 for true and 0 for false.
 */
public class ParcelTool {

    public static void writeBooleanToParcel(Parcel dest, boolean value) {
        dest.writeByte((byte) (value ? 1 : 0));
    }

    public static boolean readBooleanFromParcel(Parcel in) {
        // Any nonzero byte reads as true. Reads must follow the same order as the writes.
        return in.readByte() != 0;
    }
}
