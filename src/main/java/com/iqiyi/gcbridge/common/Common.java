/*
 * Parcelable value holding a name and a home URL. The no-argument constructor fills fixed values,
 * while the Parcel constructor and writeToParcel must read and write the same fields in the same
 * order: name as a string, then the URL as a Serializable.
 */
package com.iqiyi.gcbridge.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

public class Common implements Parcelable {

    private String name;
    private URL homeUrl;

    public Common() {
        name = "common";
        try {
            homeUrl = new URL("https://wwww.baidu.com");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    protected Common(Parcel in) {
        name = in.readString();
        // Reads must mirror the write order in writeToParcel, or the string would be read where
        // the serialized URL sits.
        homeUrl = (URL) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(homeUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Common> CREATOR = new Creator<Common>() {
        @Override
        public Common createFromParcel(Parcel in) {
            return new Common(in);
        }

        @Override
        public Common[] newArray(int size) {
            return new Common[size];
        }
    };

}
