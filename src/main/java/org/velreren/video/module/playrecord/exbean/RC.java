/*
 * Holds one viewing record: ids, names, image URLs, play time and duration, episode and series
 * details, and small int flags. writeToParcel emits every field, including the private isSynced,
 * in a fixed order that differs from the declaration order, and the protected constructor reads
 * them back in exactly that order. toString prints a labelled subset of the fields. Most strings
 * start as "" and several ints as -1, so a freshly built record sends no null strings unless a
 * caller sets one.
 */
package org.velreren.video.module.playrecord.exbean;

import android.os.Parcel;
import android.os.Parcelable;

public class RC implements Parcelable {
    /**
     * The KEY_TYPE_* values are 0, 1 and 2; keyType is written and read as a plain int with no
     * check against them.
     */
    public static final int KEY_TYPE_ALBUM_ID = 0;
    public static final int KEY_TYPE_TV_ID = 1;
    public static final int KEY_TYPE_SOURCE_ID = 2;
    public static final Creator<RC> CREATOR = new Creator<RC>() {

        @Override
        public RC createFromParcel(Parcel source) {
            return new RC(source);
        }

        @Override
        public RC[] newArray(int size) {
            return new RC[size];
        }
    };
    /**
     * String defaults of "" keep toString from printing null on a new RC and mean writeString
     * sends empty strings, not nulls, unless a field is set to null.
     */
    public String id = "";
    public String tvId = "";
    public String tvYear = "";
    public String sourceName = "";
    public String videoOrder = "";
    public String videoId = "";
    public String videoName = "";
    public long videoPlayTime;
    public long videoDuration;
    public String imgUrl = "";
    public String albumId = "";
    public String albumName = "";
    public long addtime;
    public int terminalId;
    public int channelId;
    public String userId = "";
    public String nextVideoUrl = "";
    public int allSet;
    public String nextTvid = "";
    public int isSeries;
    public int is3D;
    public String sc = "";
    public String tvfcs = "";
    /**
     * pc, tPc and pcNext start at -1 and com at 1; writeInt and readInt carry them unchanged, so a
     * new RC rebuilt from a Parcel still has pc == -1.
     */
    public int pc = -1;
    public int tPc = -1;
    public int pcNext = -1;
    public int com = 1;
    public String ppsUrl = "";
    public String img220124 = "";
    public String img180236 = "";
    public String videoImageUrl = "";
    public int keyType;
    public String ctype = "";
    public int playControl;
    public int sourceType;
    /**
     * Private and, within this class, assigned only by the Parcel constructor; it travels as a
     * single byte.
     */
    private boolean isSynced = false;
    public int tvType = -1;
    public String subjectImage = "";
    public String subjectName = "";
    public int sortIndex = -1;
    public String ctypeName = "";
    public String subjectId = "";

    public RC() {
    }

    /**
     * Must read in writeToParcel's order, not declaration order: imgUrl comes after sourceType,
     * subjectName before subjectImage, and playControl last.
     */
    protected RC(Parcel in) {
        id = in.readString();
        tvId = in.readString();
        tvYear = in.readString();
        sourceName = in.readString();
        videoOrder = in.readString();
        videoId = in.readString();
        videoName = in.readString();
        videoPlayTime = in.readLong();
        videoDuration = in.readLong();
        albumId = in.readString();
        albumName = in.readString();
        addtime = in.readLong();
        terminalId = in.readInt();
        channelId = in.readInt();
        userId = in.readString();
        nextVideoUrl = in.readString();
        allSet = in.readInt();
        nextTvid = in.readString();
        isSeries = in.readInt();
        is3D = in.readInt();
        sourceType = in.readInt();
        imgUrl = in.readString();
        sc = in.readString();
        tvfcs = in.readString();
        pc = in.readInt();
        tPc = in.readInt();
        pcNext = in.readInt();
        com = in.readInt();
        ppsUrl = in.readString();
        img220124 = in.readString();
        img180236 = in.readString();
        videoImageUrl = in.readString();
        keyType = in.readInt();
        ctype = in.readString();
        // A nonzero byte reads as true, matching the 1 or 0 that writeToParcel writes.
        isSynced = in.readByte() != 0;
        tvType = in.readInt();
        subjectName = in.readString();
        subjectImage = in.readString();
        sortIndex = in.readInt();
        ctypeName = in.readString();
        subjectId = in.readString();
        playControl = in.readInt();
    }

    @Override
    public String toString() {
        // Labels such as _img, _sc, t_pc, _pc_next and pps_url differ from the field names, and
        // sourceType, isSynced, tvType, subjectName, subjectImage, sortIndex and ctypeName are not
        // printed.
        return "RC{_img='" + this.imgUrl + '\''
                + ", id='" + this.id + '\''
                + ", tvId='" + this.tvId + '\''
                + ", tvYear='" + this.tvYear + '\''
                + ", sourceName='" + this.sourceName + '\''
                + ", videoOrder='" + this.videoOrder + '\''
                + ", videoId='" + this.videoId + '\''
                + ", videoName='" + this.videoName + '\''
                + ", videoPlayTime=" + this.videoPlayTime
                + ", videoDuration=" + this.videoDuration
                + ", albumId='" + this.albumId + '\''
                + ", albumName='" + this.albumName + '\''
                + ", addtime=" + this.addtime
                + ", terminalId=" + this.terminalId
                + ", channelId=" + this.channelId
                + ", userId='" + this.userId + '\''
                + ", nextVideoUrl='" + this.nextVideoUrl + '\''
                + ", allSet=" + this.allSet
                + ", nextTvid='" + this.nextTvid + '\''
                + ", isSeries=" + this.isSeries
                + ", is3D=" + this.is3D
                + ", _sc='" + this.sc + '\''
                + ", tvfcs='" + this.tvfcs + '\''
                + ", _pc=" + this.pc
                + ", t_pc=" + this.tPc
                + ", _pc_next=" + this.pcNext
                + ", com=" + this.com
                + ", pps_url='" + this.ppsUrl + '\''
                + ", img220124='" + this.img220124 + '\''
                + ", img180236='" + this.img180236 + '\''
                + ", videoImageUrl='" + this.videoImageUrl + '\''
                + ", keyType=" + this.keyType
                + ", ctype='" + this.ctype + '\''
                + ", subjectId='" + this.subjectId + '\''
                + ", playcontrol ='" + playControl + '\'' + '}';
    }

    @Override
    public int describeContents() {
        // Returns 0, so no file-descriptor flag is reported for this object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is written here; adding one means adding a write and a same-typed read at
        // the matching spot in the Parcel constructor.
        dest.writeString(id);
        dest.writeString(tvId);
        dest.writeString(tvYear);
        dest.writeString(sourceName);
        dest.writeString(videoOrder);
        dest.writeString(videoId);
        dest.writeString(videoName);
        dest.writeLong(videoPlayTime);
        dest.writeLong(videoDuration);
        dest.writeString(albumId);
        dest.writeString(albumName);
        dest.writeLong(addtime);
        dest.writeInt(terminalId);
        dest.writeInt(channelId);
        dest.writeString(userId);
        dest.writeString(nextVideoUrl);
        dest.writeInt(allSet);
        dest.writeString(nextTvid);
        dest.writeInt(isSeries);
        dest.writeInt(is3D);
        dest.writeInt(sourceType);
        dest.writeString(imgUrl);
        dest.writeString(sc);
        dest.writeString(tvfcs);
        dest.writeInt(pc);
        dest.writeInt(tPc);
        dest.writeInt(pcNext);
        dest.writeInt(com);
        dest.writeString(ppsUrl);
        dest.writeString(img220124);
        dest.writeString(img180236);
        dest.writeString(videoImageUrl);
        dest.writeInt(keyType);
        dest.writeString(ctype);
        dest.writeByte((byte) (isSynced ? 1 : 0));
        dest.writeInt(tvType);
        dest.writeString(subjectName);
        dest.writeString(subjectImage);
        dest.writeInt(sortIndex);
        dest.writeString(ctypeName);
        dest.writeString(subjectId);
        // playControl is the final value in the stream; fields appended later go after it on both
        // sides.
        dest.writeInt(playControl);
    }
}
