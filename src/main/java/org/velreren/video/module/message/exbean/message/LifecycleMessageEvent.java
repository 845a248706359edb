/*
 * Lifecycle event that adds a Bundle after the base message string and parcels both in that order.
 */
package org.velreren.video.module.message.exbean.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

public class LifecycleMessageEvent extends BaseEventBusMessageEvent<LifecycleMessageEvent> implements Parcelable {
    /**
     * Package-private field. A null Bundle is written by writeBundle and read back by readBundle
     * as null.
     */
    Bundle bundle;

    public LifecycleMessageEvent() {
    }

    public LifecycleMessageEvent(Parcel in) {
        // Base fields are read first, mirroring the super call in writeToParcel, so the Bundle is
        // read from the right position.
        super(in);
        bundle = in.readBundle();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBundle(bundle);
    }

    public static final Parcelable.Creator<LifecycleMessageEvent> CREATOR = new Creator<LifecycleMessageEvent>() {
        @Override
        public LifecycleMessageEvent createFromParcel(Parcel source) {
            return new LifecycleMessageEvent(source);
        }

        @Override
        public LifecycleMessageEvent[] newArray(int size) {
            return new LifecycleMessageEvent[size];
        }
    };
}
