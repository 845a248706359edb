/*
 * Bundles viewing-record data for module calls: a single RC item, an RC list, sync flags, a title
 * and an extra Bundle, carried through a Parcel. writeToParcel writes ModuleBean's part first and
 * then these fields; the protected constructor reads them back in the same order, rebuilding RC
 * entries through RC.CREATOR.
 */
package org.velreren.video.module.playrecord.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import java.util.List;

import org.velreren.video.module.icommunication.ModuleBean;

public class PlayRecordExBean extends ModuleBean implements Parcelable {

    private static final Pools.SynchronizedPool<PlayRecordExBean> sPool = new Pools.SynchronizedPool<PlayRecordExBean>(5);
    public RC item;
    public List<RC> records;
    public boolean isSynced;
    public int syncState;
    public String title;
    public Bundle extras4;

    /**
     * Only code in this class can call it; elsewhere instances come from CREATOR or the protected
     * Parcel constructor.
     */
    private PlayRecordExBean() {
    }

    public static final Creator<PlayRecordExBean> CREATOR = new Creator<PlayRecordExBean>() {

        @Override
        public PlayRecordExBean createFromParcel(Parcel source) {
            return new PlayRecordExBean(source);
        }

        @Override
        public PlayRecordExBean[] newArray(int size) {
            return new PlayRecordExBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(item, flags);
        dest.writeString(title);
        // A null records list is written as length -1 and createTypedArrayList turns it back into
        // null; an empty list stays empty.
        dest.writeTypedList(records);
        dest.writeByte((byte) (isSynced ? 1 : 0));
        dest.writeInt(syncState);
        // Must stay the last write, matching readBundle at the end of the constructor.
        dest.writeBundle(extras4);
    }

    protected PlayRecordExBean(Parcel in) {
        super(in);
        item = in.readParcelable(RC.class.getClassLoader());
        title = in.readString();
        records = in.createTypedArrayList(RC.CREATOR);
        isSynced = in.readByte() != 0;
        syncState = in.readInt();
        extras4 = in.readBundle();
    }
}
