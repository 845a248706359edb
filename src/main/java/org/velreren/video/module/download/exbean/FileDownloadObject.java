package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A file download task as the download module passes it in DownloadExBean; no field of it is read
 * in this tree.
 */
public class FileDownloadObject implements Parcelable {

    public FileDownloadObject() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing; a field added to one must be added to
     * the other in the same order, or unparceling reads misaligned data.
     */
    protected FileDownloadObject(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no CONTENTS_FILE_DESCRIPTOR flag is set.
        return 0;
    }

    /**
     * Unparceling looks this field up by name, so it must stay public, static and named CREATOR.
     */
    public static final Creator<FileDownloadObject> CREATOR = new Creator<FileDownloadObject>() {
        @Override
        public FileDownloadObject createFromParcel(Parcel in) {
            return new FileDownloadObject(in);
        }

        @Override
        public FileDownloadObject[] newArray(int size) {
            return new FileDownloadObject[size];
        }
    };
}
