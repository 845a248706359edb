/*
 * Action result that adds one string after the base error code; it gets Parcelable through the
 * base class.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

public class QimoActionStringResult extends QimoActionBaseResult {

	private String value;
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// A null value is written as null, and the constructor then reads null back.
		dest.writeString(this.value);
	}

	protected QimoActionStringResult(Parcel in) {
		super(in);
		this.value = in.readString();
	}

	/**
	 * Own CREATOR so the string is read and an instance of this subclass is returned.
	 */
	public static final Parcelable.Creator<QimoActionStringResult> CREATOR = new Parcelable.Creator<QimoActionStringResult>()  {
	 @Override
		public QimoActionStringResult createFromParcel(Parcel in) {
	     return new QimoActionStringResult(in);
	 }
	    
	    @Override
	    public QimoActionStringResult[] newArray(int size) {
	        return new QimoActionStringResult[size];
	    }
	};
}
