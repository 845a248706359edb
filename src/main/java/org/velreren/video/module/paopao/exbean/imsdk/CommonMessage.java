/*
 * Holds the fields shared by the message kinds here (timestamp, body, sender and receiver, ids,
 * store and send status, encryption type, business tag and an at-list) and flattens them to a
 * Parcel. Subclasses such as BusinessMessage and BusinessNotice call the Parcel constructor and
 * writeToParcel first and append their own fields after it. The order of this block therefore
 * fixes where each subclass field sits in the parcel.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class CommonMessage implements Parcelable, Serializable {
    public static final int STORE_STATUS_NORMAL = 0;
    public static final int STORE_STATUS_REVOKED = 1;
    public static final int STORE_STATUS_DELETED = 2;

    public static final int STATUS_UNKNOW = 100;
    public static final int STATUS_SENDING = 101;
    public static final int STATUS_SENT = 102;
    public static final int STATUS_TIMEOUT = 103;
    public static final int STATUS_FAILED = 104;
    public static final int STATUS_HTTP_SENT = 105;

    public static final String PAOPAO = "paopao";
    public static final String DANMU = "dm";
    public static final String FYT = "fyt";

    /**
     * BusinessMessage.compareByDate orders messages by this value; the String constructor leaves
     * it at 0.
     */
    protected long date;
    protected String body;
    protected String hint;
    protected String from;
    protected String to;
    protected String messageId;
    protected String groupId;
    protected long storeId;
    protected int storeStatus;
    protected int sendStatus;
    protected int encryptType;
    protected boolean isFromCloudStore;
    protected String business;
    /**
     * Written with writeStringList and read with createStringArrayList, so a null list reads back
     * as null and a non-null list comes back as a new ArrayList.
     */
    protected List<String> atList;

    public CommonMessage(String body) {
        this.body = body;
    }

    public long getDate() {
        return date;
    }

    public String getBody() {
        return body;
    }

    public String getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return "BaseMessage{" +
                "atList=" + atList +
                ", date=" + date +
                ", body='" + getBody() + '\'' +
                ", hint='" + hint + '\'' +
                ", from='" + from + '\'' +
                ", to='" + to + '\'' +
                ", messageId='" + messageId + '\'' +
                ", groupId='" + groupId + '\'' +
                ", storeId=" + storeId +
                ", storeStatus=" + storeStatus +
                ", sendStatus=" + sendStatus +
                ", encryptType=" + encryptType +
                ", isFromCloudStore=" + isFromCloudStore +
                '}';
    }


    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; atList sits between
     * storeStatus and sendStatus, not at the end where the field is declared.
     */
    protected CommonMessage(Parcel in) {
        this.date = in.readLong();
        this.body = in.readString();
        this.hint = in.readString();
        this.from = in.readString();
        this.to = in.readString();
        this.messageId = in.readString();
        this.groupId = in.readString();
        this.storeId = in.readLong();
        this.storeStatus = in.readInt();
        this.atList = in.createStringArrayList();
        this.sendStatus = in.readInt();
        this.encryptType = in.readInt();
        // The flag is stored as a single byte, unlike BusinessMessage, whose booleans use ints;
        // any nonzero byte reads as true.
        this.isFromCloudStore = in.readByte() != 0;
        this.business = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing the order, type or count of these writes shifts every later field, including
        // the subclass fields written after this method returns, so the Parcel constructor must
        // change in step.
        dest.writeLong(this.date);
        dest.writeString(this.body);
        dest.writeString(this.hint);
        dest.writeString(this.from);
        dest.writeString(this.to);
        dest.writeString(this.messageId);
        dest.writeString(this.groupId);
        dest.writeLong(this.storeId);
        dest.writeInt(this.storeStatus);
        dest.writeStringList(this.atList);
        dest.writeInt(this.sendStatus);
        dest.writeInt(this.encryptType);
        dest.writeByte((byte) (this.isFromCloudStore ? 1 : 0));
        dest.writeString(this.business);
    }

    public static final Creator<CommonMessage> CREATOR = new Creator<CommonMessage>() {
        @Override
        public CommonMessage createFromParcel(Parcel in) {
            return new CommonMessage(in);
        }

        @Override
        public CommonMessage[] newArray(int size) {
            return new CommonMessage[size];
        }
    };

}
