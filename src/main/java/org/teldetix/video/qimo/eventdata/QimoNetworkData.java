/*
 * Parcelable carrier for one boolean and one string. writeToParcel and the Parcel constructor
 * handle the two fields in the same order, so a round trip through CREATOR restores both.
 */
package org.teldetix.video.qimo.eventdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.qimo.ParcelTool;

public class QimoNetworkData implements Parcelable {
    private boolean flag;
    private String text;

    public static final Creator<QimoNetworkData> CREATOR = new Creator<QimoNetworkData>() {
        public QimoNetworkData createFromParcel(Parcel in) {
            return new QimoNetworkData(in);
        }

        public QimoNetworkData[] newArray(int size) {
            return new QimoNetworkData[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        ParcelTool.writeBooleanToParcel(dest, this.flag);
        dest.writeString(this.text);
    }

    /**
     * Must read exactly in the order writeToParcel writes: the boolean through ParcelTool first,
     * then the string, or the fields would be misread.
     */
    protected QimoNetworkData(Parcel in) {
        this.flag = ParcelTool.readBooleanFromParcel(in);
        this.text = in.readString();
    }
}
