/*
 * Action result that adds a long position after the base error code; its only constructor is
 * protected and reads from a Parcel, so instances come from CREATOR, from subclasses or from
 * classes in this package.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

public class QimoActionPositionResult extends QimoActionBaseResult implements Parcelable {

	private long position;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(this.position);
	}

	protected QimoActionPositionResult(Parcel in) {
		super(in);
		this.position = in.readLong();
	}

	public static final Parcelable.Creator<QimoActionPositionResult> CREATOR = new Parcelable.Creator<QimoActionPositionResult>()  {
	 @Override
		public QimoActionPositionResult createFromParcel(Parcel in) {
	     return new QimoActionPositionResult(in);
	 }
	    
	    @Override
	    public QimoActionPositionResult[] newArray(int size) {
	        return new QimoActionPositionResult[size];
	    }
	};
}
