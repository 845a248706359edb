/*
 * Jump request passed between modules. It holds source and type codes, a URL and title, an Intent,
 * a login flag, an extras Bundle and optional page data, all written after the ModuleBean fields.
 */
package org.velreren.video.module.paopao.exbean;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class PaoPaoExBean extends ModuleBean implements Parcelable {
	public PaoPaoExBean() {}

	public int jumpSource;
	public int jumpType;
	public String jumpUrl;
	public String jumpTitle;
	public boolean needLogin;
	public Intent jumpIntent;
	/**
	 * Carried across only when it is Parcelable. Any other value is not carried across.
	 */
	public Object pageData;
	public Bundle extras5; /* 扩大转接参数 */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// jumpType is written before jumpSource, the reverse of the field order, and the Parcel
		// constructor reads them in this same order.
		dest.writeInt(jumpType);
		dest.writeInt(jumpSource);
		dest.writeString(jumpUrl);
		dest.writeString(jumpTitle);
		dest.writeParcelable(jumpIntent, flags);
		// needLogin goes as one byte: 0x01 for true and 0x00 for false.
		dest.writeByte(needLogin ? (byte) 0x01 : (byte) 0x00);
		dest.writeBundle(extras5);
		// Writing null in the else branch keeps the slot present, so the reader's final
		// readParcelable still lines up.
		if (pageData instanceof Parcelable) {
			dest.writeParcelable((Parcelable) pageData, flags);
		} else {
			dest.writeParcelable(null, flags);
		}
	}

	protected PaoPaoExBean(Parcel in) {
		super(in);
		jumpType = in.readInt();
		jumpSource = in.readInt();
		jumpUrl = in.readString();
		jumpTitle = in.readString();
		jumpIntent = in.readParcelable(Intent.class.getClassLoader());
		needLogin = in.readByte() != 0x00;
		extras5 = in.readBundle();
		try {
			// The class loader of PaopaoJumpPageDataBase resolves the page data class. If the read
			// throws, the exception is ignored and pageData stays null.
			pageData = in.readParcelable(PaopaoJumpPageDataBase.class.getClassLoader());
		} catch (Exception e) {

		}
	}

	public static final Creator<PaoPaoExBean> CREATOR = new Creator<PaoPaoExBean>() {
		public PaoPaoExBean createFromParcel(Parcel source) {
			return new PaoPaoExBean(source);
		}

		public PaoPaoExBean[] newArray(int size) {
			return new PaoPaoExBean[size];
		}
	};

}
