/*
 * Bundles a download message so it can be sent as one Parcel: an action and type code, lists and
 * single instances of DownloadObject, DownloadAPK, FileDownloadObject, _SD and AutoEntity, titles,
 * a parameter map and a binder. Fields that are left unset are written as null and read back as
 * null. The Parcel constructor mirrors writeToParcel field by field, so the two must change
 * together.
 */
package org.velreren.video.module.download.exbean;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

import org.velreren.video.module.icommunication.ModuleBean;

public class DownloadExBean extends ModuleBean implements Parcelable {

	public int type;
	public List<DownloadObject> downloadObjects;
	public List<DownloadAPK> apkList;
	public List<FileDownloadObject> fileObjects;
	public List<_SD> reserveList;//预约的实体
	public List<_SD> subscribeList;//订阅列表
	public List<FeedbackObject> feedbackList;
	public List<String> albumIds;
	public DownloadObject downloadObject;
	public DownloadAPK downloadApk;
	public FileDownloadObject fileDownloadObject;
	public String title;
	public String subTitle;
	public int source;
	public int state;
	public Map<String, Object> paramsMap;
	public ParamBean paramBean;
	public long timestamp;
	public AutoEntity autoEntity;//自动缓存的实体，存储自动的状态
	public List<AutoEntity>autoEntities;
	public IBinder binder;

	public DownloadExBean(){}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// action is inherited from ModuleBean; it is written first and read first.
		dest.writeInt(action);
		dest.writeInt(type);
		dest.writeList(downloadObjects);
		dest.writeList(apkList);
		dest.writeList(fileObjects);
		dest.writeList(reserveList);
		dest.writeList(subscribeList);
		dest.writeList(feedbackList);
		dest.writeList(albumIds);
		dest.writeParcelable(downloadObject, flags);
		dest.writeParcelable(downloadApk, flags);
		dest.writeParcelable(fileDownloadObject, flags);
		dest.writeString(title);
		dest.writeString(subTitle);
		dest.writeInt(source);
		dest.writeInt(state);
		dest.writeMap(paramsMap);
		dest.writeParcelable(paramBean, flags);
		dest.writeLong(timestamp);
		dest.writeParcelable(autoEntity, flags);
		dest.writeList(autoEntities);
		// The binder is written as a strong reference and is the last entry, matching the
		// readStrongBinder call at the end of the Parcel constructor.
		dest.writeStrongBinder(binder);
	}

	protected DownloadExBean(Parcel in) {
		action = in.readInt();
		type = in.readInt();
		// readArrayList needs a loader that can find each element's class, so each list uses the
		// loader of its own element type.
		downloadObjects = in.readArrayList(DownloadObject.class.getClassLoader());
		apkList = in.readArrayList(DownloadAPK.class.getClassLoader());
		fileObjects = in.readArrayList(FileDownloadObject.class.getClassLoader());
		reserveList = in.readArrayList(_SD.class.getClassLoader());
		subscribeList = in.readArrayList(_SD.class.getClassLoader());
		feedbackList = in.readArrayList(FeedbackObject.class.getClassLoader());
		albumIds = in.readArrayList(String.class.getClassLoader());
		downloadObject = in.readParcelable(DownloadObject.class.getClassLoader());
		downloadApk = in.readParcelable(DownloadAPK.class.getClassLoader());
		fileDownloadObject = in.readParcelable(FileDownloadObject.class.getClassLoader());
		title = in.readString();
		subTitle = in.readString();
		source = in.readInt();
		state = in.readInt();
		// paramsMap values are decoded with DownloadObject's loader, so every Parcelable or
		// Serializable value in the map must be loadable through that loader.
		paramsMap = in.readHashMap(DownloadObject.class.getClassLoader());
		paramBean = in.readParcelable(ParamBean.class.getClassLoader());
		timestamp = in.readLong();
		autoEntity = in.readParcelable(AutoEntity.class.getClassLoader());
		autoEntities = in.readArrayList(AutoEntity.class.getClassLoader());
		binder = in.readStrongBinder();
	}

	public static final Creator<DownloadExBean> CREATOR = new Creator<DownloadExBean>() {
		@Override
		public DownloadExBean createFromParcel(Parcel in) {
			return new DownloadExBean(in);
		}

		@Override
		public DownloadExBean[] newArray(int size) {
			return new DownloadExBean[size];
		}
	};
}
