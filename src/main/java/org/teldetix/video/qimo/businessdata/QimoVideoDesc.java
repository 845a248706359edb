/*
 * Mutable description of one video: ids, name, resolution, play state, duration, available rates,
 * purchase and Dolby flags, offline download state and a feature bitmap. A new instance and
 * reset() both end at the same defaults, so one object can be cleared and refilled, while the
 * Parcel constructor takes every value from the parcel instead. writeToParcel and the Parcel
 * constructor share a fixed order: three booleans, eight ints, the rate list, seven strings, a
 * double, an int and a long.
 */
package org.teldetix.video.qimo.businessdata;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;
import java.util.List;

import org.teldetix.video.qimo.ParcelTool;

/**
 * 机顶盒内视频的属性描述
 */
public class QimoVideoDesc implements Parcelable {
	public boolean needPurchase = false;
	public boolean dolbySupport = false;
	public boolean dolbyVision = false;
	public int boss = -1;
	public int ctype = -1;
	/**
	 * Offline states run from -1 (NO_OFFLINE) through 0 not started, 1 downloading, 2 finished and
	 * 3 failed; offlineState and lastOfflineState both start at -1.
	 */
	public static final int OFFLINE_STATE_NO_OFFLINE = -1;
	public static final int OFFLINE_STATE_NOT_START_DOWNLOAD = 0;
	public static final int OFFLINE_STATE_DOWNLOADING = 1;
	public static final int OFFLINE_STATE_FINISH_DOWNLOAD = 2;
	public static final int OFFLINE_STATE_FAIL_DOWNLOAD = 3;
	public int offlineState = OFFLINE_STATE_NO_OFFLINE;
	public int lastOfflineState = OFFLINE_STATE_NO_OFFLINE;
	/**
	 * resolution starts at, and reset() returns it to, Integer.MIN_VALUE, so code reading it must
	 * treat that value as the default.
	 */
	private static final int VIDEO_RES_DEF = Integer.MIN_VALUE;

	public int resolution = VIDEO_RES_DEF;
	public int category = 0;
	private static final int PLAY_STATE_DEFAULT = 5;
	public int state = PLAY_STATE_DEFAULT;
	public int duration = -1; // 该值默认为 -1
	public List<Integer> rateList = new LinkedList<Integer>();
	public String albumId = "";
	public String tvId = "";
	public String name = "";
	public String collection = "";
	public String channelId = "";
	public String programId = "";
	public String tag = "";
	/**
	 * playerRate defaults to 1.0 and danmaState to 4 both here and in reset(); changing one
	 * default means changing it in both places.
	 */
	public double playerRate = 1.0;
	public int danmaState = 4;
	public long featureBitmap = 0 ;

	/**
	 * reset() repeats the field initializers, so on a fresh object it changes nothing except
	 * replacing rateList with another empty list.
	 */
	public QimoVideoDesc() {
		reset();
	}
	

	protected QimoVideoDesc(Parcel in) {
		this.needPurchase = ParcelTool.readBooleanFromParcel(in);
		this.dolbySupport = ParcelTool.readBooleanFromParcel(in);
		this.dolbyVision = ParcelTool.readBooleanFromParcel(in);
		this.boss = in.readInt();
		this.ctype = in.readInt();
		this.offlineState = in.readInt();
		this.lastOfflineState = in.readInt();
		this.resolution = in.readInt();
		this.category = in.readInt();
		this.state = in.readInt();
		this.duration = in.readInt();
		// Field initializers have already run, so rateList is an empty LinkedList here and
		// readList appends into it rather than creating a new one.
		in.readList(rateList, Integer.class.getClassLoader());
		this.albumId = in.readString();
		this.tvId = in.readString();
		this.name = in.readString();
		this.collection = in.readString();
		this.channelId = in.readString();
		this.programId = in.readString();
		this.tag = in.readString();
		this.playerRate = in.readDouble();
		this.danmaState = in.readInt();
		this.featureBitmap = in.readLong();
	}

	/**
	 * Restores every field to its initial default. rateList gets a new list instead of being
	 * cleared, so a list another caller obtained earlier keeps its elements.
	 */
	public void reset() {
		tag = "";
		albumId = "";
		tvId = "";
		name = "";
		resolution = VIDEO_RES_DEF;
		rateList = new LinkedList<Integer>();
		category = 0;
		state = PLAY_STATE_DEFAULT;
		duration = -1;
		collection = "";
		channelId = "";
		programId = "";
		needPurchase = false;
		dolbySupport = false;
		dolbyVision = false;
		boss = -1;
		ctype = -1;
		danmaState = 4;
		playerRate = 1.0;
		featureBitmap = 0 ;
		offlineState = OFFLINE_STATE_NO_OFFLINE;
		lastOfflineState = OFFLINE_STATE_NO_OFFLINE;
	}

	@Override
	public String toString() {
		return "QimoVideoDesc [" +
			   "albumId = " + albumId + 
			   ", tvId = " + tvId +
			   ", name = " + name +
			   ", resolution = " + resolution +
			   ", category = " + category +
			   ", state = " + state + 
			   ", duration = " + duration +
			   ", collection = " + collection +
			   ", channelId = " + channelId +
			   ", programId = " +  programId +
			   ", needPurchase = " + needPurchase +
			   " rate list size: " +  (rateList.size() > 0 ? rateList.size() : 0)+
			   ", dolbySupport = " + dolbySupport + "(" + dolbyVision + ")" +
			   " , boss = " + boss + 
			   ", ctype = " + ctype + 
			   ", danma_state = " + danmaState + 
			   ", player_rate = " + playerRate +
			   ", feature_bitmap = " + featureBitmap +
			   ", offlineState = " + offlineState +
			   ", lastOfflineState = " + lastOfflineState +
				   " ]";
	}
	 public static final Parcelable.Creator<QimoVideoDesc> CREATOR = new Parcelable.Creator<QimoVideoDesc>()  {
			@Override
			public QimoVideoDesc createFromParcel(Parcel in)
		    {
		        return new QimoVideoDesc(in);
		    } 
		 
		    @Override
		    public QimoVideoDesc[] newArray(int size)
		    {
		        return new QimoVideoDesc[size];
		    }
	 };
	    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		ParcelTool.writeBooleanToParcel(dest, this.needPurchase);
		ParcelTool.writeBooleanToParcel(dest, this.dolbySupport);
		ParcelTool.writeBooleanToParcel(dest, this.dolbyVision);
		dest.writeInt(this.boss);
		dest.writeInt(this.ctype);
		dest.writeInt(this.offlineState);
		dest.writeInt(this.lastOfflineState);
		dest.writeInt(this.resolution);
		dest.writeInt(this.category);
		dest.writeInt(this.state);
		dest.writeInt(this.duration);
		// writeList tags each Integer with its type, which the readList call in the Parcel
		// constructor expects.
		dest.writeList(this.rateList);
		dest.writeString(this.albumId);
		dest.writeString(this.tvId);
		dest.writeString(this.name);
		dest.writeString(this.collection);
		dest.writeString(this.channelId);
		dest.writeString(this.programId);
		dest.writeString(this.tag);
		dest.writeDouble(this.playerRate);
		dest.writeInt(this.danmaState);
		dest.writeLong(this.featureBitmap);
	}
}
