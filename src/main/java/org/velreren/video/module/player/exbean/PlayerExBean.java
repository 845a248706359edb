/*
 * Carries the settings for one playback request (ids, URLs, positions, flags and extra objects) as
 * a Parcelable. writeToParcel lets ModuleBean write its own data first and then writes every
 * instance field of this class in one fixed order. The protected Parcel constructor calls
 * super(in) and reads the same fields back in that same order, and CREATOR hands incoming parcels
 * to that constructor. Each write needs a read of the same type at the same position.
 */
package org.velreren.video.module.player.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import hessian.Qimo;

import org.velreren.video.module.download.exbean.DownloadObject;
import org.velreren.video.module.icommunication.ModuleBean;

public class PlayerExBean extends ModuleBean implements Parcelable {
    
    /**
     * SynchronizedPool guards acquire and release with a lock and keeps at most ten released
     * instances; a release when it is full returns false.
     */
    private static final Pools.SynchronizedPool<PlayerExBean> sPool = new Pools.SynchronizedPool<PlayerExBean>(10);

    public static final int ALBUM_CHECK_RC = 0x1;
    public static final int IGNORE_ALL_RC = 0x2;
    public static final int TV_CHECK_RC = 0x0;

    /**
     * These initial values hold only for objects not made from a Parcel: the Parcel constructor
     * overwrites every field, so a videoUrl written as null reads back as null, not "".
     */
    public int playerType = -1;
    public String videoName;
    public boolean isAutoPlay = true;
    public int playMode = 0;
    public String videoUrl = "";
    public String channelName = "";
    public int sourceType = -1;
    public int videoIndex = -1;
    public int maxIndex = -1;
    public int startPosition = -1;
    public int endPosition = -1;
    public boolean isLive = false;
    public int bitrate = 0;
    public String imageUrl = "";
    public String cType = "0";
    public long playTime = 0;
    public int category = -1;
    public String subjectId = "";
    public String sourceId = "";
    public String pageId = "";
    public String videoId;
    public String albumId;
    public String tvId;
    public String refer = "";
    public String ext = "";
    public long duration = -1;
    public boolean isFullScreen = true;
    public boolean isMute = true;
    public int playFrom = 0;
    public String sourceName = "";
    public String cacheKey;
    public boolean isCached;
    public int deviceType = 0;
    /**
     * Sent with writeParcelable, which records the concrete class name, and read back with
     * PlayerExBean's class loader.
     */
    public Bundle extras3;
    public DownloadObject downloadObject;
    public String tvOrder;
    /**
     * Goes through Java serialization; a null value reads back as null, which the cast to Qimo
     * lets through.
     */
    public Qimo qimo;
    public String tvName;
    public String userId;
    public String vid;
    public int channelId;
    public boolean isLocal;
    public boolean isVip;
    public boolean isTrailer;
    public int version2;

    /**
     * Android looks up this static field by name when unparceling; one entry delegates to the
     * protected constructor and the other builds a plain array.
     */
    public static final Creator<PlayerExBean> CREATOR = new Creator<PlayerExBean>() {
        @Override
        public PlayerExBean createFromParcel(Parcel in) {
            return new PlayerExBean(in);
        }

        @Override
        public PlayerExBean[] newArray(int size) {
            return new PlayerExBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ModuleBean's data goes first, matching super(in) at the top of the constructor; moving
        // this call would shift every read below it.
        super.writeToParcel(dest, flags);
        dest.writeString(tvId);
        dest.writeString(albumId);
        // downloadObject may be null; readParcelable then returns null on the other side.
        dest.writeParcelable(downloadObject, flags);
        dest.writeSerializable(qimo);
        dest.writeString(tvOrder);
        dest.writeString(videoId);
        // Booleans travel as one byte, 1 or 0; the reader maps any nonzero byte to true.
        dest.writeByte((byte) (isLocal ? 1 : 0));
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeString(videoName);
        dest.writeByte((byte) (isAutoPlay ? 1 : 0));
        dest.writeInt(playMode);
        dest.writeString(userId);
        dest.writeString(videoUrl);
        dest.writeString(channelName);
        dest.writeInt(sourceType);
        dest.writeString(tvName);
        dest.writeInt(videoIndex);
        dest.writeInt(maxIndex);
        dest.writeInt(startPosition);
        dest.writeInt(endPosition);
        dest.writeByte((byte) (isLive ? 1 : 0));
        dest.writeString(vid);
        dest.writeInt(bitrate);
        dest.writeString(imageUrl);
        dest.writeString(cType);
        dest.writeInt(channelId);
        dest.writeLong(playTime);
        dest.writeInt(category);
        dest.writeString(sourceId);
        dest.writeByte((byte) (isTrailer ? 1 : 0));
        dest.writeString(subjectId);
        dest.writeString(pageId);
        dest.writeString(refer);
        dest.writeString(ext);
        dest.writeLong(duration);
        dest.writeByte((byte) (isFullScreen ? 1 : 0));
        dest.writeByte((byte) (isMute ? 1 : 0));
        dest.writeInt(playFrom);
        dest.writeString(sourceName);
        dest.writeString(cacheKey);
        dest.writeByte((byte) (isCached ? 1 : 0));
        dest.writeInt(deviceType);
        dest.writeParcelable(extras3, flags);
        // playerType and version2 close the stream; a new field should be appended at the same
        // position here and in the constructor.
        dest.writeInt(playerType);
        dest.writeInt(version2);
    }

    protected PlayerExBean(Parcel in) {
        // Reads mirror writeToParcel one for one. If tvId and albumId were read in swapped order,
        // each would receive the other's value; a type mismatch such as readInt where a string was
        // written would misalign every later field.
        super(in);
        tvId = in.readString();
        albumId = in.readString();
        downloadObject = in.readParcelable(DownloadObject.class.getClassLoader());
        qimo = (Qimo) in.readSerializable();
        tvOrder = in.readString();
        videoId = in.readString();
        isLocal = in.readByte() != 0;
        isVip = in.readByte() != 0;
        videoName = in.readString();
        isAutoPlay = in.readByte() != 0;
        playMode = in.readInt();
        userId = in.readString();
        videoUrl = in.readString();
        channelName = in.readString();
        sourceType = in.readInt();
        tvName = in.readString();
        videoIndex = in.readInt();
        maxIndex = in.readInt();
        startPosition = in.readInt();
        endPosition = in.readInt();
        isLive = in.readByte() != 0;
        vid = in.readString();
        bitrate = in.readInt();
        imageUrl = in.readString();
        cType = in.readString();
        channelId = in.readInt();
        playTime = in.readLong();
        category = in.readInt();
        sourceId = in.readString();
        isTrailer = in.readByte() != 0;
        subjectId = in.readString();
        pageId = in.readString();
        refer = in.readString();
        ext = in.readString();
        duration = in.readLong();
        isFullScreen = in.readByte() != 0;
        isMute = in.readByte() != 0;
        playFrom = in.readInt();
        sourceName = in.readString();
        cacheKey = in.readString();
        isCached = in.readByte() != 0;
        deviceType = in.readInt();
        extras3 = in.readParcelable(PlayerExBean.class.getClassLoader());
        playerType = in.readInt();
        version2 = in.readInt();
    }
}
