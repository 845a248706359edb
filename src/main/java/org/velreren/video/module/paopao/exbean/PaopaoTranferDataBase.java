/*
 * Base transfer data whose whole parcelled form is one extras Bundle. Subclasses call super first,
 * so the Bundle comes before their own fields.
 */
package org.velreren.video.module.paopao.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 传递数据的实体基类，可跨进程序列化。
 */
public class PaopaoTranferDataBase implements Parcelable {

	/**
	 * A null Bundle is written by writeBundle and read back by readBundle as null.
	 */
	private Bundle extras;

	public PaopaoTranferDataBase() {}

	protected PaopaoTranferDataBase(Parcel in) {
		extras = in.readBundle();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(extras);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PaopaoTranferDataBase> CREATOR = new Creator<PaopaoTranferDataBase>() {
		@Override
		public PaopaoTranferDataBase createFromParcel(Parcel in) {
			return new PaopaoTranferDataBase(in);
		}

		@Override
		public PaopaoTranferDataBase[] newArray(int size) {
			return new PaopaoTranferDataBase[size];
		}
	};
}
