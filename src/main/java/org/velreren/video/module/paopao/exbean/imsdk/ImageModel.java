/*
 * Describes an image attachment by url, md5, extension, size, name, width, height and thumbnail
 * path, and flattens it to a Parcel. The Parcel constructor reads the eight fields in exactly the
 * order writeToParcel writes them, and only these fields are written. A new field must therefore
 * be added at the same position in both methods.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageModel extends BaseModel implements Parcelable, Serializable {
    private String url;
    private String md5;
    private String extension;
    private long size;
    private String name;
    private int width;
    private int height;
    private String thumbPath;

    public ImageModel() {
    }

    public ImageModel(Parcel in) {
        url = in.readString();
        md5 = in.readString();
        extension = in.readString();
        // size is a long while width and height are ints; reading any of them with a different
        // type than was written would misalign every later field.
        size = in.readLong();
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        thumbPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.md5);
        dest.writeString(this.extension);
        dest.writeLong(this.size);
        dest.writeString(this.name);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.thumbPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ImageModel{" +
                ", url=" + url +
                ", md5=" + md5 +
                ", extension=" + extension +
                ", size=" + size +
                ", name=" + name +
                ", width=" + width +
                ", height=" + height +
                ", thumbPath=" + thumbPath +
                '}';
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };

}
