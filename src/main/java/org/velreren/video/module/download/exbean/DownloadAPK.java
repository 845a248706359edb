/*
 * Describes one APK download (its id, URL, sizes, status, target file and extra params) and
 * carries it through Android Parcels and clone. writeToParcel and the Parcel constructor walk the
 * same fields in the same order, so a new field has to go at the same position in both. clone
 * copies field by field, so a clone shares the params map with its source.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

public class DownloadAPK implements Parcelable, Copyable {

    public String downloadId;//下载apk的id
    public String name;
    public String downloadUrl;
    public String errorCode;
    public long totalSize;
    public long completeSize;
    public int status;
    public String packageName;
    public String fileAbsPath;
    public String fid = "";
    public int downloadWay = -1;
    public int mNeedDel = 0;
    /**
     * Values must be Serializable so that writeMap can encode each one. Reading from a Parcel
     * replaces the whole map with a newly built one.
     */
    public HashMap<String, Serializable> params = new HashMap<>();

    public int apktype;
    public long speed;
    public String version;

    public static final String KEY_EXCEPTION_INFO = "KEY_EXCEPTION_INFO";
    public static final String TAG = "DownloadAPK";

    public DownloadAPK() {
    }

    DownloadAPK(Parcel in) {
        downloadId = in.readString();
        name = in.readString();
        downloadUrl = in.readString();
        errorCode = in.readString();
        totalSize = in.readLong();
        completeSize = in.readLong();
        status = in.readInt();
        packageName = in.readString();
        fileAbsPath = in.readString();
        fid = in.readString();
        downloadWay = in.readInt();

        apktype = in.readInt();
        speed = in.readLong();
        version = in.readString();
        // readHashMap uses this class's loader to resolve the class of each Parcelable or
        // Serializable value in params.
        params = in.readHashMap(getClass().getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(downloadId);
        dest.writeString(name);
        dest.writeString(downloadUrl);
        dest.writeString(errorCode);
        dest.writeLong(totalSize);
        dest.writeLong(completeSize);
        dest.writeInt(status);
        dest.writeString(packageName);
        dest.writeString(fileAbsPath);
        dest.writeString(fid);
        dest.writeInt(downloadWay);

        dest.writeInt(apktype);
        dest.writeLong(speed);
        dest.writeString(version);
        // The map is written last, so it must also be read last in the Parcel constructor.
        dest.writeMap(params);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // Object.clone makes a shallow field-by-field copy. Copyable extends Cloneable, so the
            // call succeeds; if it ever threw, this same instance would be returned instead of a
            // copy.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // fall back to this instance
        }
        return this;
    }

    /**
     * Android calls this to rebuild instances from a Parcel, including the elements of the lists
     * that DownloadExBean reads.
     */
    public static final Parcelable.Creator<DownloadAPK> CREATOR = new Parcelable.Creator<DownloadAPK>() {
        @Override
        public DownloadAPK createFromParcel(Parcel source) {
            return new DownloadAPK(source);
        }

        @Override
        public DownloadAPK[] newArray(int size) {
            return new DownloadAPK[size];
        }
    };

    @Override
    public String toString() {
        return "DownloadAPK{" +
                "id='" + downloadId + '\'' +
                ", name='" + name + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", totalSize=" + totalSize +
                ", completeSize=" + completeSize +
                ", status=" + status +
                ", packageName='" + packageName + '\'' +
                ", fileAbsPath='" + fileAbsPath + '\'' +
                ", fid='" + fid + '\'' +
                ", downloadWay=" + downloadWay +
                ", mNeedDel=" + mNeedDel +
                ", apktype=" + apktype +
                ", speed=" + speed +
                ", version='" + version + '\'' +
                ", params=" + params +
                '}';
    }
}
