/*
 * Carries a seek-preview window command through a Parcel: the constants name eleven action codes,
 * one through eleven, plus a parameter key string, and the single action field is the only state
 * this class parcels. Subclasses extend it by calling super first in both their parcel constructor
 * and writeToParcel, so action is always the first int in the parcel and their own fields follow
 * it.
 */
package org.velreren.video.dlanmodule;

import android.os.Parcel;
import android.os.Parcelable;

public class SeekPreviewWindowBaseData implements Parcelable {

    /**
     * 拖动进度条时需要的预览图相关信息
     */

    //<editor-fold desc="ACTION DEFINE AND SEEK_DATA KEY">
    public static final String SEEK_WINDOW_ACTION_PARAMETER_KEY = "Parameters";
    //初始化SeekPreviewWindow
    public static final int SEEK_WINDOW_ACTION_INIT_WINDOW = 1;
    //重设预览图数据
    public static final int SEEK_WINDOW_ACTION_RESET_DATA = 2;
    //下载预览图数据
    public static final int SEEK_WINDOW_ACTION_DOWNLOAD_DATA = 3;
    //设置视频长度
    public static final int SEEK_WINDOW_ACTION_SET_DURATION = 4;
    //更新进度条时间
    public static final int SEEK_WINDOW_ACTION_UPDATE_POSITION = 5;
    //停止拖动进度条
    public static final int SEEK_WINDOW_ACTION_STOP_MOVE = 6;
    //显示SeekPreviewWIndow
    public static final int SEEK_WINDOW_ACTION_SHOW_AT_LOCATION = 7;
    //隐藏SeekPreviewWindow
    public static final int SEEK_WINDOW_ACTION_DISMISS = 8;
    //SeekPreviewWindow是否是显示状态
    public static final int SEEK_WINDOW_ACTION_IS_SHOWING = 9;
    //释放对象
    public static final int SEEK_WINDOW_ACTION_RELEASE_OBJECT = 10;
    //SeekPreviewWindow是否已初始化
    public static final int SEEK_WINDOW_ACTION_IS_INITIALIZED = 11;
    //</editor-fold>

    //<editor-fold desc="VARIABLE AND CONSTRUCTION">
    protected int action;

    /**
     * Reads action as the first int; a subclass must call this before reading its own fields so
     * the read order matches the order writeToParcel wrote them.
     */
    protected SeekPreviewWindowBaseData(Parcel in) {
        action = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(action);
    }

    @Override
    public int describeContents() {
        // Returning zero flags no special objects, such as file descriptors, in the parceled
        // content.
        return 0;
    }

    /**
     * Rebuilds only the base type: a parcel written by a subclass but read here yields an object
     * holding just action, with the subclass fields left unread.
     */
    public static final Creator<SeekPreviewWindowBaseData> CREATOR = new Creator<SeekPreviewWindowBaseData>() {
        @Override
        public SeekPreviewWindowBaseData createFromParcel(Parcel in) {
            return new SeekPreviewWindowBaseData(in);
        }

        @Override
        public SeekPreviewWindowBaseData[] newArray(int size) {
            return new SeekPreviewWindowBaseData[size];
        }
    };
    //</editor-fold>
}
