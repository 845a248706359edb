/*
 * Pairs an upload task id with a progress number so the two can be sent through a Parcel.
 * writeToParcel puts taskId then progress, and the Parcel constructor reads them back in that
 * order.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadProgressInfo implements Parcelable {
    private String taskId;
    private int progress;

    public UploadProgressInfo() {
    }

    /**
     * The string must be read before the int, matching the write order.
     */
    public UploadProgressInfo(Parcel in) {
        this.taskId = in.readString();
        this.progress = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        dest.writeInt(this.progress);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UploadProgressInfo> CREATOR = new Creator<UploadProgressInfo>() {
        @Override
        public UploadProgressInfo createFromParcel(Parcel in) {
            return new UploadProgressInfo(in);
        }

        @Override
        public UploadProgressInfo[] newArray(int size) {
            return new UploadProgressInfo[size];
        }
    };

}
