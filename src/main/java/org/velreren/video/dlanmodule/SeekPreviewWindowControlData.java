/*
 * Extends the seek-preview command with playback values, position, duration and state, parceled as
 * three ints after the base action int.
 */
package org.velreren.video.dlanmodule;

import android.os.Parcel;
import android.os.Parcelable;

public class SeekPreviewWindowControlData extends SeekPreviewWindowBaseData implements Parcelable {

    /**
     * 播放过程中需要的数据
     */

    //<editor-fold desc="VARIABLE AND CONSTRUCTION">
    protected int position;
    protected int duration;
    protected int state;

    protected SeekPreviewWindowControlData(Parcel in) {
        super(in);
        // All three fields are ints, so this order must match writeToParcel exactly: swapping
        // position and duration on one side would not fail but would silently exchange them, so 30
        // and 600 would read back as 600 and 30.
        position = in.readInt();
        duration = in.readInt();
        state = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(position);
        out.writeInt(duration);
        out.writeInt(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SeekPreviewWindowControlData> CREATOR =
            new Creator<SeekPreviewWindowControlData>() {
                @Override
                public SeekPreviewWindowControlData createFromParcel(Parcel in) {
                    return new SeekPreviewWindowControlData(in);
                }

                @Override
                public SeekPreviewWindowControlData[] newArray(int size) {
                    return new SeekPreviewWindowControlData[size];
                }
            };
    //</editor-fold>
}
