/*
 * Holds the text, jump target and display flags of a back popup, lets it travel between components
 * as a Parcelable, and can start the target activity. The setters skip empty input, so earlier
 * values survive a blank update, and setContent is what turns shouldShow on. launchAction turns
 * action into an Intent, limits it to packageName when one is set, and starts it only if it
 * resolves to an exported activity. reset clears the shown content so the object can be reused.
 */
package org.velreren.context.back;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.net.URISyntaxException;

import org.velreren.basecore.utils.StringTool;

/**
 * BackPopup 显示相关数据
 */
public class BackPopupInfo implements Parcelable {

    /** 是否要显示 */
    public boolean shouldShow = false;
    /** 要显示的文案 */
    public String content = "";
    /** 跳转的 action */
    public String action = "";
    /** 唯一来源标志符 */
    public String sourceId = "";
    /** 包名，如果要跳转的是Android应用要添加 */
    public String packageName = "";
    /** 要显示的图标 */
    public Drawable icon = null;
    /** 要显示的大图标 */
    public Drawable bigIcon = null;
    /** 链接地址 */
    public String url = "";
    /** 是否显示关闭按钮 */
    public boolean showClose = true;
    public boolean dismissible = false;
    /** 是否在每个页面都显示（否则只在启动页显示） */
    public boolean displayPage = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven values are written, and the Parcel constructor must read them back in exactly this
        // order; shouldShow, icon, bigIcon and displayPage are not written, so a copy made from a
        // parcel has their field defaults.
        dest.writeString(sourceId);
        dest.writeString(packageName);
        dest.writeString(action);
        dest.writeString(content);
        dest.writeString(url);
        // Booleans travel as one byte each, 1 for true and 0 for false, and the reader treats any
        // value above zero as true.
        dest.writeByte(showClose ? (byte) 1 : (byte) 0);
        dest.writeByte(dismissible ? (byte) 1 : (byte) 0);
    }

    @Override
    public String toString() {
        return "BackPopupInfo = " +
                "mShouldShow:" + shouldShow +
                "; mAction:" + action +
                "; mContent:" + content +
                "; mPackageName: " + packageName +
                "; mShowClose: " + showClose;
    }

    public BackPopupInfo() {
    }

    BackPopupInfo(Parcel in) {
        sourceId = in.readString();
        packageName = in.readString();
        action = in.readString();
        content = in.readString();
        url = in.readString();
        showClose = in.readByte() > 0;
        dismissible = in.readByte() > 0;
    }

    /**
     * 是否有内容需要展示
     */
    public boolean hasPopupToShow() {
        // A popup needs both the flag and some text: shouldShow true with content "" gives false.
        return shouldShow && !StringTool.isEmpty(content);
    }

    /** 是否有跳转目标 **/
    public boolean hasJumpTarget() {
        // Needs action plus at least one of sourceId or packageName; for example packageName "x"
        // with action "" still gives false.
        return (!StringTool.isEmpty(sourceId) || !StringTool.isEmpty(packageName))
                && !StringTool.isEmpty(action);
    }

    public void setContent(String content) {
        // Empty content is ignored, and non-empty content also sets shouldShow, so callers need
        // not set the flag themselves.
        if (!StringTool.isEmpty(content)) {
            this.content = content;
            shouldShow = true;
        }
    }

    public void setAction(String action) {
        if (!StringTool.isEmpty(action)) {
            this.action = action;
        }
    }

    public void setSourceId(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            this.sourceId = sourceId;

        }
    }

    public void setPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName;

            // A package name fills sourceId only when none was given, so a sourceId set earlier is
            // kept and a later setSourceId overwrites this one.
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = packageName;
            }
        }
    }

    public void setBigIcon(Drawable bigIcon) {
        this.bigIcon = bigIcon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    /**
     * 根据当前的属性设置进行跳转
     *
     * @param context 运行环境Context
     */
    public boolean launchAction(Context context) {
        boolean backSuccess = false;

        if (!StringTool.isEmpty(action)) {
            Intent actionIntent;
            try {
                // Parses action as an intent: URI, and from API 22 upward also accepts
                // android-app: URIs.
                int flag = Intent.URI_INTENT_SCHEME;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    flag |= Intent.URI_ANDROID_APP_SCHEME;
                }
                actionIntent = Intent.parseUri(action, flag);
            } catch (URISyntaxException e) {
                // Any text that fails to parse as an intent URI is opened as a plain VIEW intent
                // with that text as its data.
                actionIntent = new Intent(Intent.ACTION_VIEW);
                actionIntent.setData(Uri.parse(action));
            }
            if (!TextUtils.isEmpty(packageName)) {
                //设置 package
                actionIntent.setPackage(packageName);
            }
            // NEW_TASK lets startActivity work from a non-activity context; setFlags also replaces
            // any flags the parsed URI carried.
            actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Resolving first means a target that matches nothing, or is not exported, makes this
            // return false instead of being started.
            ActivityInfo targetInfo = actionIntent.resolveActivityInfo(context.getPackageManager(), 0);
            if (targetInfo != null && targetInfo.exported) {
                context.startActivity(actionIntent);
                backSuccess = true;
            }
        }
        return backSuccess;
    }

    /**
     * 重置状态，以备下次的使用
     */
    public void reset() {
        // sourceId, url, showClose and dismissible keep their values through reset.
        shouldShow = false;
        packageName = "";
        action = "";
        content = "";
        icon = null;
        bigIcon = null;
        displayPage = false;
    }

    public static final Creator<BackPopupInfo> CREATOR = new Creator<BackPopupInfo>() {

        @Override
        public BackPopupInfo createFromParcel(Parcel source) {
            return new BackPopupInfo(source);
        }

        @Override
        public BackPopupInfo[] newArray(int size) {
            return new BackPopupInfo[size];
        }
    };
}
