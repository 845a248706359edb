/*
 * Action result that adds a boolean skipped flag after the base error code.
 */
package org.teldetix.video.qimo.callbackresult;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.qimo.ParcelTool;

public class QimoActionSkipResult extends QimoActionBaseResult implements Parcelable {

	private boolean skipped;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written through ParcelTool, so the constructor must read it with
		// ParcelTool.readBooleanFromParcel to stay in step.
		ParcelTool.writeBooleanToParcel(dest, this.skipped);
	}

	protected QimoActionSkipResult(Parcel in) {
		super(in);
		this.skipped = ParcelTool.readBooleanFromParcel(in);
	}
	
	/**
	 * Own CREATOR so unparceling yields this subclass and reads the flag.
	 */
	public static final Parcelable.Creator<QimoActionSkipResult> CREATOR = new Parcelable.Creator<QimoActionSkipResult>()  {
	 @Override
		public QimoActionSkipResult createFromParcel(Parcel in) {
	     return new QimoActionSkipResult(in);
	 }
	    
	    @Override
	    public QimoActionSkipResult[] newArray(int size) {
	        return new QimoActionSkipResult[size];
	    }
	};

}
