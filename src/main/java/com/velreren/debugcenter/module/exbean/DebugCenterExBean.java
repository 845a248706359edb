/*
 * A Parcelable bean that adds code, type, message and an enabled flag to the ModuleBean fields, so
 * all of them can be written to a Parcel and rebuilt from one.
 */
package com.velreren.debugcenter.module.exbean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class DebugCenterExBean  extends ModuleBean implements Parcelable {

    /**
     * This field is not written to the parcel, so a bean rebuilt through CREATOR has context null.
     */
    public Context context = null;
    public int type = -1;
    public int code = -1;
    public String message = "";
    public boolean enabled = false;

    public DebugCenterExBean(Parcel in) {
        super(in);
        // The read order must match writeToParcel: the superclass fields first, then code, type,
        // message, and enabled as one byte.
        code = in.readInt();
        type = in.readInt();
        message = in.readString();
        enabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(code);
        out.writeInt(type);
        out.writeString(message);
        // The boolean is written as a byte, 1 or 0, and the reader treats any nonzero byte as
        // true.
        out.writeByte((byte) (enabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DebugCenterExBean> CREATOR = new Parcelable.Creator<DebugCenterExBean>() {
        @Override
        public DebugCenterExBean createFromParcel(Parcel in) {
            return new DebugCenterExBean(in);
        }
        @Override
        public DebugCenterExBean[] newArray(int size) {
            return new DebugCenterExBean[size];
        }
    };
}
