/*
 * Action result that adds three ints after the base error code.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

public class QimoActionOfflineQueryResult extends QimoActionBaseResult implements Parcelable {

	private int first;
	private int second;
	private int third;

	/**
	 * super writes errorCode first; the constructor below must read super, then first, second and
	 * third, in that order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.first);
		dest.writeInt(this.second);
		dest.writeInt(this.third);
	}

	protected QimoActionOfflineQueryResult(Parcel in) {
		super(in);
		this.first = in.readInt();
		this.second = in.readInt();
		this.third = in.readInt();
	}

	/**
	 * Declared here because Android looks up CREATOR on the concrete class; without it the base
	 * CREATOR would rebuild a plain QimoActionBaseResult.
	 */
	public static final Parcelable.Creator<QimoActionOfflineQueryResult> CREATOR = new Parcelable.Creator<QimoActionOfflineQueryResult>()  {
	 @Override
		public QimoActionOfflineQueryResult createFromParcel(Parcel in) {
	     return new QimoActionOfflineQueryResult(in);
	 }
	    
	    @Override
	    public QimoActionOfflineQueryResult[] newArray(int size) {
	        return new QimoActionOfflineQueryResult[size];
	    }
	};
}
