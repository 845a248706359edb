/*
 * Parcelable snapshot of a video's playback state (state code, total length, rate string, path and
 * title), flattened by writeToParcel and rebuilt by CREATOR through the Parcel constructor.
 */
package org.teldetix.video.qimo.businessdata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 播放状态封装的视频状态Bean类
 */
public class CastVideoState implements Parcelable 
{
    public int state=3;//视频播放状态
    public long duration = 0; //影片总长
    public String rate = "";//码率
    public String path="";
    public String title="";
	
   
    
    public static final Parcelable.Creator<CastVideoState> CREATOR = new Parcelable.Creator<CastVideoState>()  {
		@Override
		public CastVideoState createFromParcel(Parcel in)
	    {
	        return new CastVideoState(in);
	    } 
	 
	    @Override
	    public CastVideoState[] newArray(int size)
	    {
	        return new CastVideoState[size];
	    }
	};
    
    /**
     * Reads in exactly the order writeToParcel writes (an int, a long, then three strings);
     * reordering either side shifts every later value. A field written as null comes back null,
     * not as the "" default.
     */
    protected CastVideoState(Parcel in){
    	this.state = in.readInt();
    	this.duration = in.readLong();
    	this.rate = in.readString();
    	this.path = in.readString();
    	this.title = in.readString();
    }

	@Override
	public String toString() {
		return "CastVideoState [path=" + path + ", title=" + title + ", state="
				+ state + ", duration=" + duration + ", rate =" + rate + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeInt(state);
		dest.writeLong(duration);
		dest.writeString(rate);
		dest.writeString(path);
		dest.writeString(title);
	}

}
