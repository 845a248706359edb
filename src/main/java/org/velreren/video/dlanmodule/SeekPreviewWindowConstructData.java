/*
 * Extends the seek-preview command with what the window needs at initialisation: a PreviewImage
 * sent through Java serialization and a DownloadObject sent as a Parcelable. Both directions keep
 * the order action, previewImage, downloadObject, with action handled by the base class.
 */
package org.velreren.video.dlanmodule;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.mode.PreviewImage;
import org.velreren.video.module.download.exbean.DownloadObject;

public class SeekPreviewWindowConstructData extends SeekPreviewWindowBaseData implements Parcelable {

    /**
     * 初始化时需要的数据，PreviewImage 以序列化方式传递, DownloadObject 也需要传递
     */

    //<editor-fold desc="VARIABLE AND CONSTRUCTION">
    protected PreviewImage previewImage;
    protected DownloadObject downloadObject;

    protected SeekPreviewWindowConstructData(Parcel in) {
        super(in);
        // If the parcel holds some other serialized type at this point, this cast throws
        // ClassCastException.
        previewImage = (PreviewImage)in.readSerializable();
        // Passing DownloadObject's class loader lets the Parcel find that class when it rebuilds
        // the object.
        downloadObject = in.readParcelable(DownloadObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeSerializable(previewImage);
        out.writeParcelable(downloadObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SeekPreviewWindowConstructData> CREATOR =
            new Creator<SeekPreviewWindowConstructData>() {
                @Override
                public SeekPreviewWindowConstructData createFromParcel(Parcel in) {
                    return new SeekPreviewWindowConstructData(in);
                }

                @Override
                public SeekPreviewWindowConstructData[] newArray(int size) {
                    return new SeekPreviewWindowConstructData[size];
                }
            };
    //</editor-fold>
}
