/*
 * Page-jump data that adds a URL and a title after the inherited extras Bundle.
 */
package org.velreren.video.module.paopao.exbean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 跳转页面需要的数据实体基类
 */
public class PaopaoJumpPageDataBase extends PaopaoTranferDataBase implements Parcelable {

	private String pageUrl;
	private String pageTitle;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Super is written first, so the Bundle leads, followed by pageUrl and then pageTitle,
		// matching the Parcel constructor's order.
		super.writeToParcel(dest, flags);
		dest.writeString(pageUrl);
		dest.writeString(pageTitle);
	}
	public PaopaoJumpPageDataBase() {}

	protected PaopaoJumpPageDataBase(Parcel in) {
		super(in);
		pageUrl = in.readString();
		pageTitle = in.readString();
	}

	public static final Creator<PaopaoJumpPageDataBase> CREATOR = new Creator<PaopaoJumpPageDataBase>() {
		@Override
		public PaopaoJumpPageDataBase createFromParcel(Parcel in) {
			return new PaopaoJumpPageDataBase(in);
		}

		@Override
		public PaopaoJumpPageDataBase[] newArray(int size) {
			return new PaopaoJumpPageDataBase[size];
		}
	};
}
