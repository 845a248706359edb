/*
 * Action result that adds an int volume after the base error code, in that parcel order.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

public class QimoActionVolumeResult extends QimoActionBaseResult implements Parcelable {

	private int volume;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.volume);
	}

	protected QimoActionVolumeResult(Parcel in) {
		super(in);
		this.volume = in.readInt();
	}

	/**
	 * Redeclared for each subclass: Android finds CREATOR on the concrete class, so the base one
	 * would drop the volume and return a base instance.
	 */
	public static final Parcelable.Creator<QimoActionVolumeResult> CREATOR = new Parcelable.Creator<QimoActionVolumeResult>()  {
	 @Override
		public QimoActionVolumeResult createFromParcel(Parcel in) {
	     return new QimoActionVolumeResult(in);
	 }
	    
	    @Override
	    public QimoActionVolumeResult[] newArray(int size) {
	        return new QimoActionVolumeResult[size];
	    }
	};

}
