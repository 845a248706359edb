/*
 * Holds one chat message, with display fields, sender and read flags and an optional media model,
 * on top of the shared fields of CommonMessage. The Parcel constructor first lets CommonMessage
 * read its block, then reads this class's fields in the exact order writeToParcel writes them, so
 * the two methods must change together. Messages sort by timestamp through compareTo and
 * compareByDate, and equality and hashing rest on the message id.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class BusinessMessage extends CommonMessage implements Parcelable, Serializable, Comparable {
    public static final String BODY_KEY_TYPE = "itype";
    public static final String BODY_KEY_SHOWTYPE = "showType";
    public static final String BODY_KEY_MSG = "msg";
    public static final String BODY_KEY_NICKNAME = "nickname";
    public static final String BODY_KEY_MINVERSION = "minVersion";
    public static final String BODY_KEY_MAXVERSION = "maxVersion";
    public static final String BODY_KEY_EXTRAMSG = "extraMsg";
    public static final String BODY_KEY_PARAM = "param";
    public static final String BODY_KEY_SUBTYPE = "subtype";
    public static final int ITYPE_TEXT = 0;
    public static final int ITYPE_IMAGE = 2;
    public static final int ITYPE_ERROR = -1;
    public static final int ITYPE_RAW = 9;
    public static final int ITYPE_ALERT = 21;
    public static final int ITYPE_CUSTOM = 37;

    public static final String PARAM_KEY_SUB_W = "w";
    public static final String PARAM_KEY_SUB_H = "h";
    public static final String PARAM_KEY_SUB_THUMBNAIL = "thumbnail";
    public static final String PARAM_KEY_SUB_SIZE = "size";
    public static final String PARAM_KEY_SUB_EXT = "ext";
    public static final String PARAM_KEY_SUB_NAME = "name";
    public static final String PARAM_KEY_SUB_URL = "url";
    public static final String PARAM_KEY_SUB_MD5 = "md5";

    private int itype;
    private String msgContent;
    private String senderNick;
    private String minVersion;
    private String maxVersion;
    /**
     * Starts at 1 for objects made with the no-arg constructor; the Parcel constructor replaces it
     * with the value it reads.
     */
    private int showType = 1;
    private String extraMsg;
    private int chatType;
    private long sessionId;
    private boolean fromMe;
    private boolean isRead;
    private boolean isShow;

    /**
     * This is the last entry of this class's parcel block. readParcelable resolves the concrete
     * model class through this class's loader, and a null model comes back as null.
     */
    private BaseModel mediaModel;

    @Override
    public int compareTo(Object o) {
        // The argument is cast, so comparing with anything other than a BusinessMessage throws
        // ClassCastException; the order uses the date alone.
        return this.compareByDate((BusinessMessage) o);
    }

    public BusinessMessage() {
        super("");
    }

    public BusinessMessage(Parcel in) {
        // The superclass block comes first in the parcel, matching writeToParcel, which calls
        // super before writing its own fields.
        super(in);
        this.itype = in.readInt();
        this.msgContent = in.readString();
        this.senderNick = in.readString();
        this.minVersion = in.readString();
        this.maxVersion = in.readString();
        this.showType = in.readInt();
        this.extraMsg = in.readString();
        this.chatType = in.readInt();
        this.sessionId = in.readLong();
        // Booleans travel as ints, 1 for true and 0 for false, and any nonzero value reads back as
        // true.
        this.fromMe = (in.readInt() != 0);
        this.isRead = (in.readInt() != 0);
        this.isShow = (in.readInt() != 0);
        this.mediaModel = in.readParcelable(BusinessMessage.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.itype);
        dest.writeString(this.msgContent);
        dest.writeString(this.senderNick);
        dest.writeString(this.minVersion);
        dest.writeString(this.maxVersion);
        dest.writeInt(this.showType);
        dest.writeString(this.extraMsg);
        dest.writeInt(this.chatType);
        dest.writeLong(this.sessionId);
        dest.writeInt(this.fromMe ? 1 : 0);
        dest.writeInt(this.isRead ? 1 : 0);
        dest.writeInt(this.isShow ? 1 : 0);
        dest.writeParcelable(this.mediaModel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getMsgContent() {
        return this.msgContent;
    }

    public boolean isFromMe() {
        return this.fromMe;
    }

    /**
     * Returns -1, 0 or 1 by comparing the long timestamps directly rather than subtracting them,
     * so a gap wider than the int range cannot flip the sign; dates 1000 and 2000 give -1.
     */
    public int compareByDate(BusinessMessage another) {
        if (this.date == another.getDate()) {
            return 0;
        }
        if (this.date > another.getDate()) {
            return 1;
        }
        return -1;
    }

    @Override
    public boolean equals(Object o) {
        boolean judge = false;
        if (o instanceof BusinessMessage) {
            BusinessMessage other = (BusinessMessage) o;
            // An empty or null id on either side makes the messages unequal, even when an object
            // is compared with itself.
            if (TextUtils.isEmpty(getMessageId())) {
                return false;
            }
            if (TextUtils.isEmpty(other.getMessageId())) {
                return false;
            }
            // The same id is not enough: a message with id "a" and fromMe true and one with id "a"
            // and fromMe false are unequal.
            judge = TextUtils.equals(getMessageId(), other.getMessageId())
                    && fromMe == other.isFromMe();
        }
        return judge;
    }

    @Override
    public int hashCode() {
        // Only the id feeds the hash, so messages that equals treats as the same share a hash
        // code.
        return getMessageId().hashCode() + 31;
    }

    public static final Creator<BusinessMessage> CREATOR = new Creator<BusinessMessage>() {
        @Override
        public BusinessMessage createFromParcel(Parcel in) {
            return new BusinessMessage(in);
        }

        @Override
        public BusinessMessage[] newArray(int size) {
            return new BusinessMessage[size];
        }
    };


}
