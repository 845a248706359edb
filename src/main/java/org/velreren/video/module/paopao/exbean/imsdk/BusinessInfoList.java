package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Parcel layout is label, className, then the item list; the reading constructor must consume them
 * in this same order.
 */
public class BusinessInfoList<T> implements Parcelable {
    private String label;
    private String className;
    private List<T> items;

    public BusinessInfoList() {

    }

    public BusinessInfoList(Parcel in) {
        this.label = in.readString();
        this.className = in.readString();
        try {
            // className names the element type and, when present, supplies the class loader for the list. If that
            // class cannot be found, the exception is only printed and items stays null.
            this.items = (List<T>) in.readArrayList(className == null
                    ? BusinessInfoList.class.getClassLoader()
                    : Class.forName(className).getClassLoader());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.className);
        dest.writeList(items);
    }

    public static final Creator<BusinessInfoList> CREATOR = new Creator<BusinessInfoList>() {
        @Override
        public BusinessInfoList createFromParcel(Parcel in) {
            return new BusinessInfoList(in);
        }

        @Override
        public BusinessInfoList[] newArray(int size) {
            return new BusinessInfoList[size];
        }
    };

}
