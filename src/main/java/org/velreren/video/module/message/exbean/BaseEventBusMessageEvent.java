/*
 * Event base that carries one message string through a Parcel. Subclasses call super first, both
 * in their Parcel constructor and in writeToParcel, so the message leads and their own fields
 * follow in the same order.
 */
package org.velreren.video.module.message.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 在EventBus总线中传输的事件的基类。<br/>
 * 此基类必须可直写Parcel对象。
 */
public class BaseEventBusMessageEvent<T extends BaseEventBusMessageEvent> implements Parcelable {
	public BaseEventBusMessageEvent() {}
	
    protected String message;
    
	public BaseEventBusMessageEvent(Parcel in) {
		message = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(message);
	}
	
	/**
	 * This creator builds only the base type, so each subclass declares its own creator to be
	 * rebuilt as itself.
	 */
	public static final Parcelable.Creator<BaseEventBusMessageEvent> CREATOR = new Creator<BaseEventBusMessageEvent>() {
		@Override
		public BaseEventBusMessageEvent createFromParcel(Parcel source) {
			return new BaseEventBusMessageEvent(source);
		}
		
		@Override
		public BaseEventBusMessageEvent[] newArray(int size) {
			return new BaseEventBusMessageEvent[size];
		}
	};
}
