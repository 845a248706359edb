/*
 * Red-dot event that adds a show flag and a count after the base message. Both are written and
 * read in the same order.
 */
package org.velreren.video.module.message.exbean.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.message.exbean.BaseEventBusMessageEvent;

/**
 * 红点事件体
 */
public class ReddotMessageEvent extends BaseEventBusMessageEvent<ReddotMessageEvent> implements Parcelable {
    /** 是否显示红点 */
    protected boolean showDot;
    /** 显示的数字 */
    protected int dotCount = -1;
    
    /**
     * The no-arg constructor keeps dotCount at -1, while the Parcel constructor overwrites it with
     * whatever value was written.
     */
    public ReddotMessageEvent() {}
    
    public ReddotMessageEvent(Parcel in) {
        super(in);
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        showDot = in.readByte() != 0;
        // The count is read after the flag, matching the write order.
        dotCount = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (showDot ? 1 : 0));
        dest.writeInt(dotCount);
    }
    
    public static final Parcelable.Creator<ReddotMessageEvent> CREATOR = new Creator<ReddotMessageEvent>() {
        @Override
        public ReddotMessageEvent createFromParcel(Parcel source) {
            return new ReddotMessageEvent(source);
        }
        
        @Override
        public ReddotMessageEvent[] newArray(int size) {
            return new ReddotMessageEvent[size];
        }
    };
}
