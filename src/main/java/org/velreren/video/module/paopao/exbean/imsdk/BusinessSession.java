/*
 * Represents a conversation by session id and type, with an unread count and the latest
 * BusinessMessage, and moves it through a Parcel. The parcel order is sessionId, sessionType,
 * lastMessage, unreadCount, which differs from the field declarations, so the reader and the
 * writer must be edited together. Equality and hashing use only sessionId and sessionType.
 */
package org.velreren.video.module.paopao.exbean.imsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class BusinessSession implements Parcelable {
    public static final int FROM_PRIVATE = 0;
    public static final int FROM_GROUP = 1;
    private long sessionId;
    private BusinessMessage lastMessage;
    private int unreadCount;
    private int sessionType;

    public BusinessSession() {
    }

    protected BusinessSession(Parcel in) {
        this.sessionId = in.readLong();
        this.sessionType = in.readInt();
        // BusinessMessage's class loader lets the nested message's CREATOR be found; a null
        // lastMessage reads back as null.
        this.lastMessage = in.readParcelable(BusinessMessage.class.getClassLoader());
        this.unreadCount = in.readInt();
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getSessionType() {
        return sessionType;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.sessionId);
        dest.writeInt(this.sessionType);
        dest.writeParcelable(this.lastMessage, flags);
        dest.writeInt(this.unreadCount);
    }

    @Override
    public boolean equals(Object obj) {
        // Sessions with the same id but different types, such as id 7 with type 0 and id 7 with
        // type 1, are distinct; the unread count and last message are ignored.
        return (obj instanceof BusinessSession) &&
                sessionId == ((BusinessSession) obj).getSessionId() &&
                sessionType == ((BusinessSession) obj).getSessionType();

    }

    @Override
    public int hashCode() {
        int result = 17;
        // Combines the same two fields as equals, so equal sessions share a hash; Long.hashCode
        // folds the high and low 32 bits of the id together.
        result = 31 * result + Long.valueOf(sessionId).hashCode();
        result = 31 * result + sessionType;
        return result;
    }

    @Override
    public String toString() {
        return "BusinessMessage{" +
                "sessionId=" + sessionId +
                ", unreadCount=" + unreadCount +
                ", sessionType=" + sessionType +
                ", msgContent=" + (lastMessage != null ? lastMessage.getMsgContent() : null) +
                '}';
    }

    public static final Creator<BusinessSession> CREATOR = new Creator<BusinessSession>() {
        @Override
        public BusinessSession createFromParcel(Parcel in) {
            return new BusinessSession(in);
        }

        @Override
        public BusinessSession[] newArray(int size) {
            return new BusinessSession[size];
        }
    };

}
