package com.iqiyi.passportsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A country or region the passport serves: its name, its phone area code, and the pinyin the
 * area-code list sorts and groups by. Travels between screens as an intent extra.
 */
public class Region implements Parcelable {

    public String regionName;
    public String regionCode;
    public String pinyin;

    public Region(String regionName, String regionCode) {
        // pinyin stays null, so such a region has nothing to sort or group by in the area-code
        // list.
        this(regionName, regionCode, null);
    }

    public Region(String regionName, String regionCode, String pinyin) {
        this.regionName = regionName;
        this.regionCode = regionCode;
        this.pinyin = pinyin;
    }

    /**
     * Must read in the order writeToParcel writes: name, code, pinyin. Null strings survive the
     * round trip.
     */
    protected Region(Parcel in) {
        regionName = in.readString();
        regionCode = in.readString();
        pinyin = in.readString();
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel in) {
            return new Region(in);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(regionName);
        dest.writeString(regionCode);
        dest.writeString(pinyin);
    }
}
