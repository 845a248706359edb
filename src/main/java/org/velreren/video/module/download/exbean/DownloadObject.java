/*
 * Describes one video download task (ids, request URLs, target file, size, progress, status and
 * many playback flags) and carries it through Android Parcels, Java serialization and clone. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them. It derives
 * DOWNLOAD_KEY from albumId and tvId instead of reading it. Tasks are equal when albumId and tvId
 * match, and they sort by the numeric _id. The nested enums record where a task came from and how
 * it is grouped for display.
 */
package org.velreren.video.module.download.exbean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

public class DownloadObject implements Parcelable, Serializable, Comparable, Copyable {
    /**
     * A fixed serialVersionUID keeps Java-serialized tasks readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = -7276732366418609011L;
    /**
     * Android calls this to rebuild tasks from a Parcel, including the elements of the lists that
     * DownloadExBean reads.
     */
    public static final Parcelable.Creator<DownloadObject> CREATOR = new Parcelable.Creator<DownloadObject>() {
        @Override
        public DownloadObject createFromParcel(Parcel in) {
            return new DownloadObject(in);
        }

        @Override
        public DownloadObject[] newArray(int size) {
            return new DownloadObject[size];
        }
    };

    @Override
    public int compareTo(Object another) {
        // The argument must be a DownloadObject; any other type throws ClassCastException at the
        // cast.
        return this.compareById((DownloadObject) another);
    }

    /**
     * Stored in downloadSource and parcelled by name through writeSerializable, so both ends must
     * share the same constants.
     */
    public enum DownloadSource {
        // 默认，普通或手动下载
        DOWNLOAD_DEFAULT,

        // 服务推送 云推送
        DOWNLOAD_CLOUD_PUSH
    }

    /**
     * Held in displayType, which defaults to SINGLE_EPISODE, and parcelled the same way as
     * DownloadSource.
     */
    public enum DisplayType {
        //单剧集
        SINGLE_EPISODE,
        //多综艺
        VARIETY_TYPE,
        //多电视
        TV_TYPE,
        //专题
        SPECIAL_TYPE
    }

    public long downloadTime;
    public String segidx;
    public String svrip;
    public String albumId;
    public String tvId;
    public int res_type;
    public int _id;
    public String vid;
    public String fileName;
    public String downloadFileDir;
    public String imgUrl;
    public String text;
    public String subTitle;
    public String DOWNLOAD_KEY;
    public int downloadWay = -1;
    public String downloadRequestUrl;
    public DisplayType displayType = DisplayType.SINGLE_EPISODE;
    public String fDownloadRequestUrl;
    public long fileSize;

    public float progress;

    public DownloadStatus status;
    public int clicked;
    public long videoDuration;
    public String clm;
    public String _a_t;
    public int episode;
    public String year;
    public long playRc = -1;
    /**
     * taskStatus has no accessor here; it only travels through the Parcel and appears in toString.
     */
    private int taskStatus;
    public long speed;
    public String errorCode; //下载失败错误码
    public int _pc; // 自动下载相关属性确认是否包周期视频
    public int mNeedDel = 0;
    /**
     * 任务来源标志
     */
    public DownloadSource downloadSource = DownloadSource.DOWNLOAD_DEFAULT;

    //表示是否是离线pad缓存推荐视频
    public int auto = 0;

    public boolean isDownloadPlay;
    public String f4vJsonUrl;//f4v的json配置文件的url
    public Serializable f4vSections;//f4v的配置文件的解析类
    public int cid;

    public int video_type;//剧集类型，0－长视频；1－短视频
    public boolean is3DSource;//是否是3D片源
    public int ctype;
    public String sourceId; // 原剧ID albumId

    public int vipVideo;
    public String vipType;
    public int t_pano;//是否全景视频 0不是，1是
    public int t_3d = 1;//是否为3d视频 0不是，1是
    public boolean isDubi;//杜比视频 true为是，false为否
    public boolean showDubi;//杜比视频开关 true为开， false为关
    public boolean supportStar; //是否支持升级七星
    public String preImgUrl;
    public String preImgRule;
    public int preImgInterval;
    public String plistId;
    public String starInfo; //升级七星后的信息
    public String payMark;
    public String dl_cache_day;
    public long dl_complete_time;
    public boolean danmakuStateOnAdd; // 加入下载时的弹幕开关状态
    public int logo;            // 视频角标
    public int logo_position;   // 角标位置
    public String logo_hidden;  // 播放控制栏是否显示角标
    public int cpt_r;          // 是否抢鲜视频 1,抢鲜视频片源; 0或其他都代表非抢鲜视频
    public int videoBizType;    //区分是短视频还是中视频

    public DownloadObject() {
    }

    /**
     * Reads must stay in writeToParcel order, because one missing or extra read shifts every later
     * field and garbles the object.
     */
    public DownloadObject(Parcel pl) {
        albumId = pl.readString();
        tvId = pl.readString();
        downloadRequestUrl = pl.readString();
        downloadFileDir = pl.readString();
        _id = pl.readInt();
        text = pl.readString();
        subTitle = pl.readString();
        fDownloadRequestUrl = pl.readString();
        fileName = pl.readString();
        fileSize = pl.readLong();
        // Enum fields are restored by casting the result of readSerializable, so a null that was
        // written comes back as null.
        status = (DownloadStatus) pl.readSerializable();
        progress = pl.readFloat();
        imgUrl = pl.readString();
        episode = pl.readInt();
        videoDuration = pl.readLong();
        cid = pl.readInt();
        clm = pl.readString();
        res_type = pl.readInt();
        downloadSource = (DownloadSource) pl.readSerializable();
        displayType = (DisplayType) pl.readSerializable();
        _a_t = pl.readString();
        year = pl.readString();
        clicked = pl.readInt();
        // For isDownloadPlay only exactly 1 counts as true, while the other booleans below treat
        // any non-zero value as true. writeToParcel emits only 0 or 1, so both rules decode the
        // same.
        isDownloadPlay = pl.readInt() == 1;
        speed = pl.readLong();
        errorCode = pl.readString();
        f4vJsonUrl = pl.readString();
        f4vSections = pl.readSerializable();
        taskStatus = pl.readInt();
        _pc = pl.readInt();
        downloadWay = pl.readInt();
        auto = pl.readInt();
        vid = pl.readString();
        playRc = pl.readLong();
        video_type = pl.readInt();
        is3DSource = pl.readInt() == 0 ? false : true;
        // DOWNLOAD_KEY is not in the Parcel; it is rebuilt from the two ids already read,
        // replacing whatever key the sender held. Example: albumId "123" and tvId "456" give
        // "123_456", and a null albumId gives "null_456".
        DOWNLOAD_KEY = albumId + "_" + tvId;
        // accelerate_speed is declared further down the class but sits at this point in the
        // stream, between is3DSource and ctype.
        accelerate_speed = pl.readLong();
        ctype = pl.readInt();
        sourceId = pl.readString();
        vipVideo = pl.readInt();
        vipType = pl.readString();

        t_pano = pl.readInt();
        t_3d = pl.readInt();
        isDubi = pl.readInt() == 0 ? false : true;
        showDubi = pl.readInt() == 0 ? false : true;

        preImgUrl = pl.readString();
        preImgRule = pl.readString();
        preImgInterval = pl.readInt();
        plistId = pl.readString();
        supportStar = pl.readInt() == 0 ? false : true;
        starInfo = pl.readString();
        payMark = pl.readString();
        dl_cache_day = pl.readString();
        dl_complete_time = pl.readLong();
        danmakuStateOnAdd = pl.readInt() == 0 ? false : true;

        logo = pl.readInt();
        logo_position = pl.readInt();
        logo_hidden = pl.readString();
        cpt_r = pl.readInt();
        videoBizType = pl.readInt();
    }

	@Override
	public String toString() {
        return "DownloadObject{" +
                "albumId='" + albumId + '\'' +
                ", tvId='" + tvId + '\'' +
                ", res_type=" + res_type +
                ", _id=" + _id +
                ", vid='" + vid + '\'' +
                ", fileName='" + fileName + '\'' +
                ", downloadFileDir='" + downloadFileDir + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", text='" + text + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", DOWNLOAD_KEY='" + DOWNLOAD_KEY + '\'' +
                ", downloadWay=" + downloadWay +
                ", downloadRequestUrl='" + downloadRequestUrl + '\'' +
                ", displayType=" + displayType +
                ", fileSize=" + fileSize +
                ", progress=" + progress +
                ", status=" + status +
                ", clicked=" + clicked +
                ", videoDuration=" + videoDuration +
                ", clm='" + clm + '\'' +
                ", _a_t='" + _a_t + '\'' +
                ", episode=" + episode +
                ", year='" + year + '\'' +
                ", playRc=" + playRc +
                ", taskStatus=" + taskStatus +
                ", speed=" + speed +
                ", errorCode='" + errorCode + '\'' +
                ", _pc=" + _pc +
                ", vipType=" + vipType +
                ", payMark=" + payMark +
                ", dl_cache_day=" + dl_cache_day +
                ", dl_complete_time=" + dl_complete_time +
                ", danmakuStateOnAdd=" + danmakuStateOnAdd +
                ", logo=" + logo +
                ", logo_position=" + logo_position +
                ", logo_hidden=" + logo_hidden +
                ", cpt_r=" + cpt_r +
                ", videoBizType=" + videoBizType +
                '}';
	}


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here defines the Parcel layout; keep it identical to the Parcel
        // constructor.
        dest.writeString(albumId);
        dest.writeString(tvId);
        dest.writeString(downloadRequestUrl);
        dest.writeString(downloadFileDir);
        dest.writeInt(_id);
        dest.writeString(text);
        dest.writeString(subTitle);
        dest.writeString(fDownloadRequestUrl);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        // status, downloadSource and displayType go through Java serialization inside the Parcel,
        // so each of them can be null.
        dest.writeSerializable(status);
        dest.writeFloat(progress);
        dest.writeString(imgUrl);
        dest.writeInt(episode);
        dest.writeLong(videoDuration);
        dest.writeInt(cid);
        dest.writeString(clm);
        dest.writeInt(res_type);
        dest.writeSerializable(downloadSource);
        dest.writeSerializable(displayType);
        dest.writeString(_a_t);
        dest.writeString(year);
        dest.writeInt(clicked);
        // Booleans are written as 0 or 1 ints throughout this method.
        dest.writeInt(isDownloadPlay ? 1 : 0);
        dest.writeLong(speed);
        dest.writeString(errorCode);
        dest.writeString(f4vJsonUrl);
        // f4vSections can be any Serializable, and its class must be loadable on the reading side
        // or readSerializable throws.
        dest.writeSerializable(f4vSections);
        dest.writeInt(taskStatus);
        dest.writeInt(_pc);
        dest.writeInt(downloadWay);
        dest.writeInt(auto);
        dest.writeString(vid);
        dest.writeLong(playRc);
        dest.writeInt(video_type);
        dest.writeInt(is3DSource ? 1 : 0);
        // accelerate_speed follows is3DSource here; if you reorder, move the matching read in the
        // constructor too.
        dest.writeLong(accelerate_speed);
        dest.writeInt(ctype);
        dest.writeString(sourceId);
        dest.writeInt(vipVideo);
        dest.writeString(vipType);

        dest.writeInt(t_pano);
        dest.writeInt(t_3d);
        dest.writeInt(isDubi ? 1 : 0);
        dest.writeInt(showDubi ? 1 : 0);

        dest.writeString(preImgUrl);
        dest.writeString(preImgRule);
        dest.writeInt(preImgInterval);
        dest.writeString(plistId);
        dest.writeInt(supportStar ? 1 : 0);
        dest.writeString(starInfo);
        dest.writeString(payMark);
        dest.writeString(dl_cache_day);
        dest.writeLong(dl_complete_time);
        dest.writeInt(danmakuStateOnAdd ? 1 : 0);
        dest.writeInt(logo);
        dest.writeInt(logo_position);
        dest.writeString(logo_hidden);
        dest.writeInt(cpt_r);
        dest.writeInt(videoBizType);
    }

    @Override
    public boolean equals(Object o) {
        // The id comparison applies only when the argument is a DownloadObject whose albumId and
        // tvId are both non-empty; then both ids must equal this object's ids. Example: ("1","2")
        // against ("1","2") is equal even when other fields differ. An argument with an empty tvId
        // falls through to an identity comparison.
        if (o instanceof DownloadObject) {
            DownloadObject downloadO = (DownloadObject) o;
            if (!TextUtils.isEmpty(downloadO.albumId) &&
                        !TextUtils.isEmpty(downloadO.tvId)) {
                return downloadO.albumId.equals(this.albumId) &&
                        downloadO.tvId.equals(this.tvId);
            }
        }
        return super.equals(o);
    }

    public int compareById(DownloadObject another) {
        // Returns the difference of the two _id values, and its sign gives the order. Example: _id
        // 5 against _id 3 yields 2, which places this task after the other.
        return this._id - another._id;

    }

    @Override
    public int hashCode() {
        // Sums the hashes of both ids, so tasks that are equal by id share a hash. Both ids must
        // be non-null, or the call throws NullPointerException.
        return albumId.hashCode() + tvId.hashCode();
    }

    public long accelerate_speed;

    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            // The copy is shallow: the clone shares f4vSections and every string reference with
            // its source. If cloning threw, this instance itself would be returned.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // fall back to this instance
        }
        return this;
    }
}
