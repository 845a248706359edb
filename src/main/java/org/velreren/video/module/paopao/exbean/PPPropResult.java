/*
 * Result of sending a prop: a code string (three known codes are declared as constants) and the
 * sent prop entity, parcelled in that order.
 */
package org.velreren.video.module.paopao.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户送道具，返回的结果BEAN
 */
public class PPPropResult implements Parcelable {
	/** 送道具成功 */
	public static final String SUCCESS_CODE = "A00000";
	/** 未登录 */
	public static final String SUCCESS_BUT_NOT_LOGIN_CODE = "A00004";
	/** 未加入 */
	public static final String SUCCESS_BUT_NOT_JOIN_CODE = "W00004";

	private String code;
	private PPSendPropEntity propEntity;

	protected PPPropResult(Parcel in) {
		code = in.readString();
		// The entity class's loader is used to find its creator. A null entity written by
		// writeParcelable reads back as null.
		propEntity = in.readParcelable(PPSendPropEntity.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeParcelable(propEntity, flags);
	}

	public static final Parcelable.Creator<PPPropResult> CREATOR = new Creator<PPPropResult>() {
		@Override
		public PPPropResult createFromParcel(Parcel in) {
			return new PPPropResult(in);
		}

		@Override
		public PPPropResult[] newArray(int size) {
			return new PPPropResult[size];
		}
	};
}
