/*
 * A module bean carrying a collection listing: a list of QidanInfor items, one selected item, a
 * total count and a name. These travel through a Parcel after ModuleBean's fields in the order
 * items, selected, total, name, and the parcel constructor reads them back in that same order. A
 * synchronized pool of up to five instances is declared alongside them.
 */
package org.velreren.video.module.collection.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import java.util.List;

import org.velreren.video.module.icommunication.ModuleBean;

public class CollectionExBean extends ModuleBean implements Parcelable {

    private final static Pools.SynchronizedPool<CollectionExBean> pool2 =
            new Pools.SynchronizedPool<>(5);

    public QidanInfor selected;

    public int total;

    public String name;

    public List<QidanInfor> items;

    /**
     * Private and empty; outside this class, instances come from the Parcel-taking constructor
     * through CREATOR.
     */
    private CollectionExBean() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null list is written as a length of -1, which createTypedArrayList reads back as null
        // rather than as an empty list.
        dest.writeTypedList(items);
        dest.writeParcelable(selected, flags);
        dest.writeInt(total);
        dest.writeString(name);
    }

    protected CollectionExBean(Parcel in) {
        super(in);
        // Uses QidanInfor.CREATOR so each element is rebuilt by QidanInfor's parcel constructor.
        items = in.createTypedArrayList(QidanInfor.CREATOR);
        selected = in.readParcelable(QidanInfor.class.getClassLoader());
        total = in.readInt();
        name = in.readString();
    }

    public static final Creator<CollectionExBean> CREATOR = new Creator<CollectionExBean>() {
        @Override
        public CollectionExBean createFromParcel(Parcel source) {
            return new CollectionExBean(source);
        }

        @Override
        public CollectionExBean[] newArray(int size) {
            return new CollectionExBean[size];
        }
    };
}
