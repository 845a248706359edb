/*
 * Wraps a message event for module dispatch. After the ModuleBean fields, the parcel holds the
 * event's class name and then the event itself.
 */
package org.velreren.video.module.message.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.Pools;

import org.velreren.video.module.icommunication.ModuleBean;

public class MessageDispatchExBean extends ModuleBean implements Parcelable {
	
	private static final Pools.SynchronizedPool<MessageDispatchExBean> pool = new Pools.SynchronizedPool<>(5);
	
	private String className;
	
	private BaseEventBusMessageEvent event;
	
	protected MessageDispatchExBean(Parcel in) {
		super(in);
		className = in.readString();
		try {
			// The class name written ahead of the event picks the class loader, so the event's
			// class resolves on the reading side. If the name cannot be resolved or the read
			// fails, the stack trace is printed and event stays null.
			event = in.readParcelable(Class.forName(className).getClassLoader());
		} catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		// The name is written before the event to match the read order in the Parcel constructor.
		dest.writeString(event.getClass().getName());
		dest.writeParcelable(event, flags);
	}
	
	public static final Parcelable.Creator<MessageDispatchExBean> CREATOR = new Creator<MessageDispatchExBean>() {
		@Override
		public MessageDispatchExBean createFromParcel(Parcel source) {
			return new MessageDispatchExBean(source);
		}
		
		@Override
		public MessageDispatchExBean[] newArray(int size) {
			return new MessageDispatchExBean[size];
		}
	};
}
