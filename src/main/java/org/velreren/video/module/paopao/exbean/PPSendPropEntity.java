/*
 * Data record of a sent prop, copied field by field into and out of a Parcel. The Parcel
 * constructor reads the thirty fields in exactly the order writeToParcel writes them, with no
 * markers between them. Adding, removing or reordering a field must therefore be done the same way
 * in both, or every later field is misread.
 */
package org.velreren.video.module.paopao.exbean;

import android.os.Parcel;
import android.os.Parcelable;

public class PPSendPropEntity implements Parcelable {
	private long timestamp;
	private int propType;
	private int propLevel;
	private String propTitle;
	/**
	 * Defaults to 1 for objects built with the no-arg constructor; the Parcel constructor replaces
	 * it with the written value.
	 */
	private int propCount = 1;
	private int propStatus;
	private long expireTime;
	/**
	 * Starts as an empty string, but a null written by writeString reads back as null, so this
	 * field can be null after unparcelling.
	 */
	public String propCode = "";
	private String senderName;
	private String senderAvatar;
	private String receiverName;
	private long sendTime;
	private int sendCount;
	private long totalValue;
	private int rank;
	private int quantity;
	private int price;
	private int discount;
	private String note;
	private int sortOrder;
	private int extraCount;
	private String iconUrl;
	private String imageUrl;
	private boolean anonymous;
	private boolean joined;
	private int fromSource;
	private long lastUpdate;
	private String extraInfo;
	private int version;
	private String signature;

	public PPSendPropEntity() {}

	protected PPSendPropEntity(Parcel in) {
		timestamp = in.readLong();
		propType = in.readInt();
		propLevel = in.readInt();
		propTitle = in.readString();
		propCount = in.readInt();
		propStatus = in.readInt();
		expireTime = in.readLong();
		propCode = in.readString();
		senderName = in.readString();
		senderAvatar = in.readString();
		receiverName = in.readString();
		sendTime = in.readLong();
		sendCount = in.readInt();
		totalValue = in.readLong();
		rank = in.readInt();
		quantity = in.readInt();
		price = in.readInt();
		discount = in.readInt();
		note = in.readString();
		sortOrder = in.readInt();
		extraCount = in.readInt();
		iconUrl = in.readString();
		imageUrl = in.readString();
		// Booleans travel as single bytes, 1 or 0, and any non-zero byte reads as true.
		anonymous = in.readByte() != 0;
		joined = in.readByte() != 0;
		fromSource = in.readInt();
		lastUpdate = in.readLong();
		extraInfo = in.readString();
		version = in.readInt();
		signature = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Longs and ints take fixed widths and strings carry a length prefix, so a type change on
		// only one side shifts every field after it.
		dest.writeLong(timestamp);
		dest.writeInt(propType);
		dest.writeInt(propLevel);
		dest.writeString(propTitle);
		dest.writeInt(propCount);
		dest.writeInt(propStatus);
		dest.writeLong(expireTime);
		dest.writeString(propCode);
		dest.writeString(senderName);
		dest.writeString(senderAvatar);
		dest.writeString(receiverName);
		dest.writeLong(sendTime);
		dest.writeInt(sendCount);
		dest.writeLong(totalValue);
		dest.writeInt(rank);
		dest.writeInt(quantity);
		dest.writeInt(price);
		dest.writeInt(discount);
		dest.writeString(note);
		dest.writeInt(sortOrder);
		dest.writeInt(extraCount);
		dest.writeString(iconUrl);
		dest.writeString(imageUrl);
		dest.writeByte((byte) (anonymous ? 1 : 0));
		dest.writeByte((byte) (joined ? 1 : 0));
		dest.writeInt(fromSource);
		dest.writeLong(lastUpdate);
		dest.writeString(extraInfo);
		dest.writeInt(version);
		dest.writeString(signature);
	}

	public static final Parcelable.Creator<PPSendPropEntity> CREATOR = new Creator<PPSendPropEntity>() {
		@Override
		public PPSendPropEntity createFromParcel(Parcel in) {
			return new PPSendPropEntity(in);
		}

		@Override
		public PPSendPropEntity[] newArray(int size) {
			return new PPSendPropEntity[size];
		}
	};
}
