/*
 * A Parcelable record for one collected item, with a nested Reminder record that travels inside
 * it. Most initialized strings start as "" and most initialized ints as -1, while the fields from
 * subKey on have no initializer and keep Java defaults. writeToParcel and the parcel constructor
 * walk the fields in one fixed order that differs from the declaration order, writing booleans as
 * single bytes and the reminder as a nested Parcelable. Any new field therefore needs a write and
 * a read at the same position.
 */
package org.velreren.video.module.collection.exbean;

import android.os.Parcel;
import android.os.Parcelable;

public class QidanInfor implements Parcelable {

    /**
     * These initial values hold only after the no-arg constructor; the parcel constructor
     * overwrites every field, so a sender's null string arrives as null, not "".
     */
    public String albumId = "";
    public String tvId = "";
    public int subType = -1;
    public long addTime = -1L;
    public int channelId = -1;
    public String imageUrl = "";
    public String albumName = "";
    public String videoName = "";
    public int totalCount = -1;
    public int updateCount = -1;
    public int order = -1;
    /**
     * Null by default; writeParcelable records a null marker and readParcelable returns null for
     * it, so a missing reminder survives the round trip.
     */
    public Reminder reminder = null;
    public int status = -1;
    public String platform = "";
    public int syncState = 0;
    public String ownerId = "";
    public int businessType = 0;
    /**
     * Parceled as one byte, 1 for true and 0 for false.
     */
    public boolean selected = false;
    public int playMode = 0;
    public String collectionId = "";
    public String coverUrl = "";
    public String extraData = "";
    public String albumCover = "";
    /**
     * These three flags are private, and in this class only the parcel constructor assigns them,
     * so they stay false unless they arrive that way.
     */
    private boolean deleted = false;
    private boolean updated = false;
    private boolean uploaded = false;
    public String subKey;
    public String extraInfo;
    public long updateTime;
    public String sourceId;
    public String sourceName;
    public String description;
    public String tag;
    public int finishState;
    public String year;
    public int payMark;
    public int progress;
    public int videoOrder;
    public int episodeCount;
    public int contentType;
    public int ctype;
    public int purchaseType;
    public long lastPlayTime;
    public int vipType;
    public int sourceType;
    public String collectionName;
    public int liveState;
    public int displayType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write sequence is the parcel layout and must stay identical to the reading
        // constructor; it departs from declaration order, so subKey follows order here and comes
        // before reminder.
        dest.writeString(albumId);
        dest.writeString(tvId);
        dest.writeInt(subType);
        dest.writeLong(addTime);
        dest.writeInt(channelId);
        dest.writeString(imageUrl);
        dest.writeString(albumName);
        dest.writeString(videoName);
        dest.writeInt(totalCount);
        dest.writeInt(updateCount);
        dest.writeInt(order);
        dest.writeString(subKey);
        dest.writeString(extraInfo);
        dest.writeLong(updateTime);
        dest.writeString(sourceId);
        dest.writeString(sourceName);
        dest.writeString(description);
        dest.writeString(tag);
        dest.writeInt(finishState);
        dest.writeString(year);
        dest.writeInt(payMark);
        // The reminder sits mid-stream, between payMark and status, with its own eleven fields
        // nested inside.
        dest.writeParcelable(reminder, flags);
        dest.writeInt(status);
        dest.writeString(platform);
        dest.writeInt(syncState);
        dest.writeString(ownerId);
        dest.writeInt(businessType);
        // Written as 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(selected ? (byte) 1 : (byte) 0);
        dest.writeInt(playMode);
        dest.writeInt(progress);
        dest.writeInt(videoOrder);
        dest.writeInt(episodeCount);
        dest.writeInt(contentType);
        dest.writeInt(ctype);
        dest.writeInt(purchaseType);
        dest.writeLong(lastPlayTime);
        dest.writeInt(vipType);
        dest.writeInt(sourceType);
        dest.writeString(collectionId);
        dest.writeString(collectionName);
        dest.writeString(coverUrl);
        dest.writeString(extraData);
        dest.writeInt(liveState);
        // The three private flags go after liveState and before albumCover and displayType, which
        // are the last two values in the layout.
        dest.writeByte(deleted ? (byte) 1 : (byte) 0);
        dest.writeByte(updated ? (byte) 1 : (byte) 0);
        dest.writeByte(uploaded ? (byte) 1 : (byte) 0);
        dest.writeString(albumCover);
        dest.writeInt(displayType);
    }

    /**
     * Keeps every field initializer, giving the "" and -1 defaults.
     */
    public QidanInfor() {

    }

    /**
     * Reads fields in exactly the writeToParcel order; if an extra int were written before status
     * but not read here, status would take that int and every later read would be misaligned.
     */
    protected QidanInfor(Parcel in) {
        albumId = in.readString();
        tvId = in.readString();
        subType = in.readInt();
        addTime = in.readLong();
        channelId = in.readInt();
        imageUrl = in.readString();
        albumName = in.readString();
        videoName = in.readString();
        totalCount = in.readInt();
        updateCount = in.readInt();
        order = in.readInt();
        subKey = in.readString();
        extraInfo = in.readString();
        updateTime = in.readLong();
        sourceId = in.readString();
        sourceName = in.readString();
        description = in.readString();
        tag = in.readString();
        finishState = in.readInt();
        year = in.readString();
        payMark = in.readInt();
        // Reminder's class loader lets the Parcel locate the nested type while unmarshalling.
        reminder = in.readParcelable(Reminder.class.getClassLoader());
        status = in.readInt();
        platform = in.readString();
        syncState = in.readInt();
        ownerId = in.readString();
        businessType = in.readInt();
        selected = in.readByte() != 0;
        playMode = in.readInt();
        progress = in.readInt();
        videoOrder = in.readInt();
        episodeCount = in.readInt();
        contentType = in.readInt();
        ctype = in.readInt();
        purchaseType = in.readInt();
        lastPlayTime = in.readLong();
        vipType = in.readInt();
        sourceType = in.readInt();
        collectionId = in.readString();
        collectionName = in.readString();
        coverUrl = in.readString();
        extraData = in.readString();
        liveState = in.readInt();
        deleted = in.readByte() != 0;
        updated = in.readByte() != 0;
        uploaded = in.readByte() != 0;
        albumCover = in.readString();
        displayType = in.readInt();
    }

    /**
     * CollectionExBean uses this creator to rebuild each element of its item list.
     */
    public static final Creator<QidanInfor> CREATOR = new Creator<QidanInfor>() {
        @Override
        public QidanInfor createFromParcel(Parcel source) {
            return new QidanInfor(source);
        }

        @Override
        public QidanInfor[] newArray(int size) {
            return new QidanInfor[size];
        }
    };

    /**
     * A nested record of eleven fields, written and read in declaration order and carried inside
     * QidanInfor's parcel between payMark and status.
     */
    public static class Reminder implements Parcelable {

        public String albumId = "";
        public String tvId = "";
        public int remindType = -1;
        public String title = "";
        public long remindTime = -1L;
        public int status = -1;
        public String imageUrl = "";
        public String description = "";
        public String link = "";
        public String extra = "";
        public int remindCount = 0;

        public Reminder() {

        }

        /**
         * Mirrors writeToParcel field for field; both follow declaration order, so a new field
         * must be added at the same spot in the declarations, here, and in writeToParcel.
         */
        protected Reminder(Parcel in) {
            albumId = in.readString();
            tvId = in.readString();
            remindType = in.readInt();
            title = in.readString();
            remindTime = in.readLong();
            status = in.readInt();
            imageUrl = in.readString();
            description = in.readString();
            link = in.readString();
            extra = in.readString();
            remindCount = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(albumId);
            dest.writeString(tvId);
            dest.writeInt(remindType);
            dest.writeString(title);
            dest.writeLong(remindTime);
            dest.writeInt(status);
            dest.writeString(imageUrl);
            dest.writeString(description);
            dest.writeString(link);
            dest.writeString(extra);
            dest.writeInt(remindCount);
        }

        /**
         * QidanInfor's parcel constructor reaches this creator through readParcelable to rebuild
         * the nested reminder.
         */
        public static final Creator<Reminder> CREATOR = new Creator<Reminder>() {
            @Override
            public Reminder createFromParcel(Parcel source) {
                return new Reminder(source);
            }

            @Override
            public Reminder[] newArray(int size) {
                return new Reminder[size];
            }
        };
    }
}
