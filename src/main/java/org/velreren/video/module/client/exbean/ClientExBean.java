/*
 * A module message bean whose constructor makes the action code carry bits above the low 22, and
 * which adds a second Bundle, extras2, parceled after ModuleBean's own fields.
 */
package org.velreren.video.module.client.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class ClientExBean extends ModuleBean implements Parcelable {

    /**
     * 未带高位标志时补上 0x2400000
     * */
    public ClientExBean(int mAction) {
        // For example, 5 has no bits above 0x3fffff, so action becomes 0x2400005, while 0x2400005
        // already has them and is kept unchanged.
        if (hasExtraBits(mAction)) {
            action = mAction;
        } else {
            action = 0x2400000 | mAction;
        }
    }

    private boolean hasExtraBits(int mAction){
        // A negative action sets the sign bit, so the masked value is negative, fails the > 0 test
        // and gets 0x2400000 ORed in.
        return ((~0x3fffff) & mAction) > 0;
    }

    public Bundle extras2;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(extras2);
    }

    /**
     * Reads extras2 after the base fields, the same order writeToParcel writes them in.
     */
    protected ClientExBean(Parcel in) {
        super(in);
        extras2 = in.readBundle();
    }

    public static final Creator<ClientExBean> CREATOR = new Creator<ClientExBean>() {

        @Override
        public ClientExBean createFromParcel(Parcel source) {
            return new ClientExBean(source);
        }

        @Override
        public ClientExBean[] newArray(int size) {
            return new ClientExBean[size];
        }
    };
}
