/*
 * Request bean addressed to the fingerprint module: the constructor tags the action with the
 * module id in its high bits, and parcelling reuses ModuleBean's layout unchanged, so context and
 * listener are never written to the Parcel.
 */
package org.velreren.video.module.fingerprint.exbean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class FingerPrintExBean extends ModuleBean implements Parcelable {

    public static final Parcelable.Creator<FingerPrintExBean> CREATOR = new Parcelable.Creator<FingerPrintExBean>() {
        @Override
        public FingerPrintExBean createFromParcel(Parcel source) {
            return new FingerPrintExBean(source);
        }

        @Override
        public FingerPrintExBean[] newArray(int size) {
            return new FingerPrintExBean[size];
        }
    };
    public Context context;
    public FingerPrintListener listener;

    public FingerPrintExBean(int action) {
        super();
        // Example: action 5 has no bits above the low 22, so it becomes 0x2c00005, from which
        // getAction returns 5 and getFlags 0x2c00000; an action already carrying high bits is kept
        // as given.
        if (hasHighBits(action)) {
            this.action = action;
        } else {
            // prefix the plain action with the fingerprint module id
            this.action = 0x2c00000 | action;
        }
    }

    private boolean hasHighBits(int mAction) {
        return (~0x3fffff & mAction) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FingerPrintExBean(Parcel in) {
        super(in);
    }
}
