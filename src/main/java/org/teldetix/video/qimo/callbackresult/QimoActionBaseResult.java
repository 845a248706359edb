/*
 * Parcelable result of an action that carries only an int error code: 0 for success, -110 for
 * failure, -810 for null. Subclasses append their own fields after this code in the parcel.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

public class QimoActionBaseResult implements Parcelable {
	public static final int ERROR_CODE_SUCCESS = 0;
	public static final int ERROR_CODE_FAIL = -110;
	public static final int ERROR_CODE_NULL = -810;

	/**
	 * Shared instances; errorCode is private and assigned only in constructors, so these keep
	 * their codes wherever they are passed.
	 */
	public static final QimoActionBaseResult SUCCESS_RESULT = new QimoActionBaseResult(ERROR_CODE_SUCCESS);
	public static final QimoActionBaseResult FAIL_RESULT = new QimoActionBaseResult(ERROR_CODE_FAIL);
	public static final QimoActionBaseResult NULL_RESULT = new QimoActionBaseResult(ERROR_CODE_NULL);

	private int errorCode;

	public QimoActionBaseResult(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.errorCode);
	}

	/**
	 * Reads the single int written by writeToParcel; subclasses call this first so their own
	 * fields follow it.
	 */
	protected QimoActionBaseResult(Parcel in) {
		this.errorCode = in.readInt();
	}

	public static final Parcelable.Creator<QimoActionBaseResult> CREATOR = new Parcelable.Creator<QimoActionBaseResult>()  {
	 @Override
		public QimoActionBaseResult createFromParcel(Parcel in) {
	     return new QimoActionBaseResult(in);
	 }
	    
	    @Override
	    public QimoActionBaseResult[] newArray(int size) {
	        return new QimoActionBaseResult[size];
	    }
	};
}
