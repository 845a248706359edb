/*
 * Device record keyed by uuid: compareTo, equals and hashCode look only at uuid, so two records
 * with the same uuid sort together and collapse into one entry in a hash set or map even if their
 * names or flags differ. The other fields are descriptive and travel through a Parcel in a fixed
 * order shared by writeToParcel and the Parcel constructor. uuid must stay non-null, since each of
 * those three methods dereferences it.
 */
package org.teldetix.video.qimo.businessdata;

import android.os.Parcel;
import android.os.Parcelable;

import org.teldetix.video.qimo.ParcelTool;

/**
 * 封装设备属性的基本类
 */
public class QimoDevicesDesc implements Parcelable,Comparable 
{
	@Override
	public int compareTo(Object another) {
		// Casts without a check, so comparing with any other type throws ClassCastException.
		return compareByUuid((QimoDevicesDesc) another);
	}
	
	/**
	 * Each VALUE constant lies inside the bits of the MASK above it: 0x0200 falls within 0xFF00,
	 * and 0x00010000 within 0x000F0000.
	 */
	public static final long MASK_CHANNEL_DEVICE_VIP = 0x0000FF00;
	public static final long VALUE_CHANNEL_DEVICE_VIP = 0x0200;
	
	public static final long MASK_CHANNEL_VIP_VALID = 0x000F0000;
	public static final long VALUE_CHANNEL_VIP_VALID = 0x00010000;
	
	public QimoDevicesDesc(){}
	
    public boolean connected = false;
    public int type = -1;
    public String uuid = "";
    public String name = "";
    public String maInfo = "noMaInfo";
    public String icon = "";
    public String pop = "";
    public String extraInfo = "";
    protected long lastUpdate = 0;
    public String modelName = "";
    
    public int compareByUuid(QimoDevicesDesc another)
    {
        return uuid.compareTo(another.uuid);
    }   

    protected QimoDevicesDesc(Parcel in){
    	this.connected = ParcelTool.readBooleanFromParcel(in);
    	this.type = in.readInt();
    	this.uuid = in.readString();
    	this.name = in.readString();
    	this.maInfo = in.readString();
    	this.icon = in.readString();
    	this.pop = in.readString();
    	this.extraInfo = in.readString();
    	this.lastUpdate = in.readLong();
    	this.modelName = in.readString();
    }
    
    
    @Override
    public boolean equals(Object o)
    {
	    if (this == o)
	    {
	    	return true;
	    }
	    // getClass rather than instanceof, so a subclass instance never equals a base instance
	    // with the same uuid.
	    if (o == null || getClass() != o.getClass())
	    {
	    	return false;
	    }
	    
	    QimoDevicesDesc that = (QimoDevicesDesc) o;
	    
	    return uuid.equals(that.uuid);
    }
    
    @Override
    public int hashCode()
    {
	    return uuid.hashCode();
    }
    
    @Override
    public String toString()
    {
        return "QimoDevicesDesc [uuid=" + uuid + ", name=" + name +
               ", connected=" + connected + ", type=" + type + ", icon=" +
               icon + ", pop=" + pop + ", modelname =" + modelName +  "]";
    }

	 public static final Parcelable.Creator<QimoDevicesDesc> CREATOR = new Parcelable.Creator<QimoDevicesDesc>()  {
			@Override
			public QimoDevicesDesc createFromParcel(Parcel in)
		    {
		        return new QimoDevicesDesc(in);
		    } 
		 
		    @Override
		    public QimoDevicesDesc[] newArray(int size)
		    {
		        return new QimoDevicesDesc[size];
		    }
	 }; 
	 
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The boolean goes first via ParcelTool and must be read back the same way; lastUpdate is
	 * carried here even though toString omits it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	ParcelTool.writeBooleanToParcel(dest,connected);
    	dest.writeInt(this.type);
    	dest.writeString(this.uuid);
    	dest.writeString(this.name);
    	dest.writeString(this.maInfo);
    	dest.writeString(this.icon);
    	dest.writeString(this.pop);
    	dest.writeString(this.extraInfo);
    	dest.writeLong(this.lastUpdate);
    	dest.writeString(this.modelName);
	}
}
