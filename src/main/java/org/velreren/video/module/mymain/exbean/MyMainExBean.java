/*
 * Module bean that carries one Bundle after the ModuleBean fields.
 */
package org.velreren.video.module.mymain.exbean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.velreren.video.module.icommunication.ModuleBean;

public class MyMainExBean extends ModuleBean implements Parcelable {

	public Bundle bundle;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The Bundle is written after the super fields so that super(in) consumes those first. A
		// null bundle comes back as null.
		dest.writeBundle(bundle);
	}

	protected MyMainExBean(Parcel in) {
		super(in);
		bundle = in.readBundle();
	}

	public static final Creator<MyMainExBean> CREATOR = new Creator<MyMainExBean>() {
		@Override
		public MyMainExBean createFromParcel(Parcel source) {
			return new MyMainExBean(source);
		}

		@Override
		public MyMainExBean[] newArray(int size) {
			return new MyMainExBean[size];
		}
	};
}
