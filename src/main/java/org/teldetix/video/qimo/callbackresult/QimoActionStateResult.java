/*
 * Action result that wraps a CastVideoState after the base error code.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.qimo.businessdata.CastVideoState;

public class QimoActionStateResult extends QimoActionBaseResult implements Parcelable {

	private CastVideoState videoState;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// writeParcelable records the class name before the object, and a null videoState is
		// written as null and read back as null.
		dest.writeParcelable(this.videoState, flags);
	}

	protected QimoActionStateResult(Parcel in) {
		super(in);
		// CastVideoState's class loader lets the recorded class name be resolved when reading.
		this.videoState = in.readParcelable(CastVideoState.class.getClassLoader());
	}

	public static final Parcelable.Creator<QimoActionStateResult> CREATOR = new Parcelable.Creator<QimoActionStateResult>()  {
	 @Override
		public QimoActionStateResult createFromParcel(Parcel in) {
	     return new QimoActionStateResult(in);
	 }
	    
	    @Override
	    public QimoActionStateResult[] newArray(int size) {
	        return new QimoActionStateResult[size];
	    }
	};

}
