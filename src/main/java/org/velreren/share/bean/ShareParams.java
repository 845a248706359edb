/*
 * Holds everything one share action needs: common title, description, link, image and type,
 * per-platform text overrides, a dialog title, a statistics Bundle, a logo link, raw image bytes,
 * a preferred platform order and three callbacks. Callers fill a Builder and call build(), which
 * copies the Builder's values into a new instance. Plain setters can change most values
 * afterwards. The content fields travel through a Parcel: writeToParcel writes them and the Parcel
 * constructor reads them back, both in one fixed order that must stay the same. The three
 * listeners are never written to the Parcel, so an instance rebuilt from a Parcel has no
 * callbacks.
 */
package org.velreren.share.bean;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分享参数
 */
public class ShareParams implements Parcelable {
    /**
     * 图片分享
     */
    public static final String IMAGE = "image";
    /**
     * 普通文字分享
     */
    public static final String TEXT = "text";
    /**
     * 网页分享
     */
    public static final String WEBPAGE = "webpage";
    /**
     * 视频分享
     */
    public static final String VIDEO = "video";
    /**
     * GIF分享
     */
    public static final String GIF = "gif";

    /**
     * 分享类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareType {

    }


    /**
     * Platform keys passed to onShareItemClick, onShareResult, setPlatfrom and orderPlatfroms.
     * They are plain strings, so code comparing a received key should use equals rather than ==.
     */
    public static final String WECHAT = "wechat";
    public static final String WECHAT_PYQ = "wechat_pyq";
    public static final String QQ = "qq";
    public static final String QQZONE = "qqzone";
    public static final String SINA = "sina";
    public static final String COPYLINK = "copylink";

    /**
     * 分享平台
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SharePlatfrom {

    }

    /**
     * 分享取消
     */
    public static final String CANCEL = "cancel";

    /**
     * 分享失败
     */
    public static final String FAILED = "failed";

    /**
     * 分享成功
     */
    public static final String SUCCESS = "success";

    /**
     * 分享状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShareResult {

    }

    /**
     * 公共部分
     */
    //标题
    private String title;
    //描述
    private String description;
    //链接
    private String url;
    //发送的图片
    private String imgUrl;
    //分享类型
    private String shareType;


    /**
     * 微博部分
     */
    private String sinaDes;

    /**
     * QQ部分
     */
    private String qqTitle;
    /**
     * Kept in its own slot in the Parcel, between qqTitle and qqZoneTitle; that slot order is what
     * lets the Parcel constructor put the value back into this field.
     */
    private String qqDes;

    /**
     * QQ空间部分
     */
    private String qqZoneTitle;
    /**
     * Sits next to qqZoneTitle in both the Parcel order and the Builder. Nothing in this class
     * fills it from description when it is left null.
     */
    private String qqZoneDes;

    /**
     * 微信部分
     */
    private String weChatTitle;
    /**
     * Parcelled right after weChatTitle. A null here survives the round trip as null, because
     * writeString and readString both accept null.
     */
    private String weChatDes;

    /**
     * 朋友圈部分
     */
    private String weChatPYQTitle;
    /**
     * 分享的平台
     */
    private String platfrom;
    /**
     * 弹框标题
     */
    private String dialogTitle;

    /**
     * 统计参数
     */
    private Bundle statistics;


    /**
     * Logo
     */
    private String logoUrl;

    /**
     * 保底二进制
     */
    private byte[] imageDatas;

    /**
     * 排序平台
     */
    private List<String> orderPlatfroms = new ArrayList<>();

    /**
     * 对话框消失监听
     */
    IOnDismissListener dismissListener;
    /**
     * dialog item点击事件
     */
    IOnShareItemClickListener shareItemClickListener;
    /**
     * 分享结果回调事件
     */
    IOnShareResultListener shareResultListener;


    /**
     * 对话框消失监听
     */
    public interface IOnDismissListener {
        /**
         * Takes no arguments, so a listener learns only that the dialog closed, not which item, if
         * any, was picked.
         */
        void onDismiss();
    }

    /**
     * dialog item点击事件
     */
    public interface IOnShareItemClickListener {
        /**
         * Receives one of the platform keys above, for example "qq" for QQ, so an implementation
         * can branch on the string.
         */
        void onShareItemClick(@SharePlatfrom String sharePlatfrom);
    }

    /**
     * 分享结果监听
     */
    public interface IOnShareResultListener {
        /**
         * Reports a platform key together with CANCEL, FAILED or SUCCESS. The annotations here are
         * source-only and have no members, so the compiler does not limit which strings are
         * actually passed.
         */
        void onShareResult(@SharePlatfrom String platfrom, @ShareResult String shareResult);
    }


    /**
     * Android looks up this static field by name when unmarshalling a ShareParams, so it must stay
     * public, static and named CREATOR. Each instance it makes comes from the Parcel constructor.
     */
    public static final Creator<ShareParams> CREATOR = new Creator<ShareParams>() {
        @Override
        public ShareParams createFromParcel(Parcel in) {
            return new ShareParams(in);
        }

        @Override
        public ShareParams[] newArray(int size) {
            // Only allocates the array; every slot stays null until the caller fills it.
            return new ShareParams[size];
        }
    };


    /**
     * Reads values in exactly the order writeToParcel writes them, because a Parcel holds no field
     * names. Swapping two reads would, for example, put qqDes into qqTitle, or misread the Bundle
     * and byte array. Listeners are not read, so they stay null.
     */
    protected ShareParams(Parcel in) {
        title = in.readString();
        description = in.readString();
        url = in.readString();
        imgUrl = in.readString();
        shareType = in.readString();
        sinaDes = in.readString();
        qqTitle = in.readString();
        qqDes = in.readString();
        qqZoneTitle = in.readString();
        qqZoneDes = in.readString();
        weChatTitle = in.readString();
        weChatDes = in.readString();
        weChatPYQTitle = in.readString();
        platfrom = in.readString();
        dialogTitle = in.readString();
        // The class's own loader is passed so the Bundle can rebuild any Parcelable values it
        // holds. A Bundle written as null comes back as null.
        statistics = in.readBundle(getClass().getClassLoader());
        logoUrl = in.readString();
        // createByteArray returns null when writeByteArray wrote null, so an instance without
        // image bytes round-trips as null, not as an empty array.
        imageDatas = in.createByteArray();
        // Fills the list made by the field initializer, which runs before this constructor body.
        // readStringList needs that non-null list to add into.
        in.readStringList(orderPlatfroms);
    }

    @Override
    public int describeContents() {
        // Zero states that the flattened data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(imgUrl);
        dest.writeString(shareType);
        dest.writeString(sinaDes);
        dest.writeString(qqTitle);
        dest.writeString(qqDes);
        dest.writeString(qqZoneTitle);
        dest.writeString(qqZoneDes);
        dest.writeString(weChatTitle);
        dest.writeString(weChatDes);
        dest.writeString(weChatPYQTitle);
        dest.writeString(platfrom);
        dest.writeString(dialogTitle);
        // Only content fields are written. The three listeners are skipped, so callbacks do not
        // survive a trip through a Parcel, such as passing this object in an Intent.
        dest.writeBundle(statistics);
        dest.writeString(logoUrl);
        dest.writeByteArray(imageDatas);
        // Written last, matching the last read in the Parcel constructor. Any new field must be
        // added at the same position in both methods.
        dest.writeStringList(orderPlatfroms);
    }


    /**
     * 获取标题
     *
     * @return
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     *
     * @param title
     */

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取描述
     *
     * @return
     */

    public String getDescription() {
        return description;
    }

    /**
     * 设置描述
     *
     * @param description
     */

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取链接
     *
     * @return
     */

    public String getUrl() {
        return url;
    }

    /**
     * 设置链接
     *
     * @param url
     */

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 获取图片路径
     *
     * @return
     */

    public String getImgUrl() {
        return imgUrl;
    }

    /**
     * 设置图片路径
     *
     * @param imgUrl
     */

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * 获取分享的Type
     *
     * @return
     */
    @ShareType
    public String getShareType() {
        return shareType;
    }

    /**
     * 设置分享的Type
     *
     * @param shareType
     */
    public void setShareType(@ShareType String shareType) {
        // The @ShareType mark is a source-retained annotation with no members, so any string is
        // accepted here. The keys defined for it are IMAGE, TEXT, WEBPAGE, VIDEO and GIF.
        this.shareType = shareType;
    }

    /**
     * 获取微博描述
     *
     * @return
     */

    public String getSinaDes() {
        return sinaDes;
    }

    /**
     * 设置微博描述
     *
     * @param sinaDes
     */

    public void setSinaDes(String sinaDes) {
        this.sinaDes = sinaDes;
    }

    /**
     * 获取QQ标题
     *
     * @return
     */


    public String getQqTitle() {
        return qqTitle;
    }

    /**
     * 设置QQ标题
     *
     * @param qqTitle
     */

    public void setQqTitle(String qqTitle) {
        this.qqTitle = qqTitle;
    }

    /**
     * 获取QQ描述
     *
     * @return
     */

    public String getQqDes() {
        return qqDes;
    }

    /**
     * 设置QQ描述
     *
     * @param qqDes
     */

    public void setQqDes(String qqDes) {
        this.qqDes = qqDes;
    }


    /**
     * 获取QQ空间标题
     *
     * @return
     */
    public String getQqZoneTitle() {
        return qqZoneTitle;
    }

    /**
     * 设置QQ空间标题
     *
     * @param qqZoneTitle
     */

    public void setQqZoneTitle(String qqZoneTitle) {
        this.qqZoneTitle = qqZoneTitle;
    }

    /**
     * 获取QQ空间描述
     *
     * @return
     */

    public String getQqZoneDes() {
        return qqZoneDes;
    }

    /**
     * 设置QQ空间描述
     *
     * @param qqZoneDes
     */
    public void setQqZoneDes(String qqZoneDes) {
        this.qqZoneDes = qqZoneDes;
    }

    /**
     * 获取微信标题
     *
     * @return
     */
    public String getWeChatTitle() {
        return weChatTitle;
    }

    /**
     * 设置微信标题
     *
     * @param weChatTitle
     */

    public void setWeChatTitle(String weChatTitle) {
        this.weChatTitle = weChatTitle;
    }

    /**
     * 获取微信描述
     *
     * @return
     */

    public String getWeChatDes() {
        return weChatDes;
    }

    /**
     * 设置微信描述
     *
     * @param weChatDes
     */

    public void setWeChatDes(String weChatDes) {
        this.weChatDes = weChatDes;
    }

    /**
     * 获取微信朋友圈标题
     *
     * @return
     */
    public String getWeChatPYQTitle() {
        return weChatPYQTitle;
    }

    /**
     * 设置微信朋友圈标题
     *
     * @param weChatPYQTitle
     */

    public void setWeChatPYQTitle(String weChatPYQTitle) {
        this.weChatPYQTitle = weChatPYQTitle;
    }

    /**
     * 获取分享平台
     *
     * @return
     */
    @SharePlatfrom
    public String getPlatfrom() {
        return platfrom;
    }

    /**
     * 设置分享平台
     *
     * @param platfrom
     */
    public void setPlatfrom(@SharePlatfrom String platfrom) {
        this.platfrom = platfrom;
    }

    /**
     * 获取弹框标题
     *
     * @return
     */

    public String getDialogTitle() {
        return dialogTitle;
    }

    /**
     * 设置弹框标题
     *
     * @param dialogTitle
     */

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * 获取对话框消失监听器
     *
     * @return
     */
    public IOnDismissListener getDismissListener() {
        return dismissListener;
    }

    /**
     * 设置对话框消失监听器
     *
     * @param dismissListener
     */

    public void setDismissListener(IOnDismissListener dismissListener) {
        // Listeners can be replaced after build(). Because they are not parcelled, a copy rebuilt
        // from a Parcel needs them set again here.
        this.dismissListener = dismissListener;
    }

    /**
     * 获取对话框点击监听器
     *
     * @return
     */
    public IOnShareItemClickListener getShareItemClickListener() {
        return shareItemClickListener;
    }

    /**
     * 设置对话框点击监听器
     *
     * @param shareItemClickListener
     */

    public void setShareItemClickListener(IOnShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    /**
     * 获取分享回调监听器
     *
     * @return
     */


    public IOnShareResultListener getShareResultListener() {
        return shareResultListener;
    }

    /**
     * 设置分享回调监听器
     *
     * @param shareResultListener
     */

    public void setShareResultListener(IOnShareResultListener shareResultListener) {
        this.shareResultListener = shareResultListener;
    }

    /**
     * 获取图标的url
     *
     * @return
     */

    public String getLogoUrl() {
        // This class has no setter for logoUrl; it is set only through Builder.logoUrl or by
        // reading a Parcel.
        return logoUrl;
    }


    /**
     * 获取二进制图片资源
     *
     * @return
     */
    public byte[] getImageDatas() {
        // Returns the stored array itself, so changes the caller makes show up in this object and
        // in what writeToParcel later writes.
        return imageDatas;
    }

    /**
     * 设置二进制图片资源
     *
     * @param imageDatas
     */
    public void setImageDatas(byte[] imageDatas) {
        // The Builder has no matching field, so after build() this stays null until it is set here
        // or read from a Parcel.
        this.imageDatas = imageDatas;
    }


    /**
     * 获取平台排序
     *
     * @return
     */
    public List<String> getOrderPlatfroms() {
        // Returns the live list, not a copy, so adding to it changes what a later writeToParcel
        // sends. After build() it is the same list object the Builder holds.
        return orderPlatfroms;
    }


    /**
     * 由Builder创建分享参数
     *
     * @param builder
     */
    public ShareParams(Builder builder) {

        // Copies references, not contents: the statistics Bundle, the listeners and the
        // orderPlatfroms list are shared with the Builder. imageDatas is left null because the
        // Builder carries none.
        title = builder.title;
        description = builder.description;
        url = builder.url;
        imgUrl = builder.imgUrl;
        shareType = builder.shareType;
        sinaDes = builder.sinaDes;
        qqTitle = builder.qqTitle;
        qqDes = builder.qqDes;
        qqZoneTitle = builder.qqZoneTitle;
        qqZoneDes = builder.qqZoneDes;
        weChatTitle = builder.weChatTitle;
        weChatDes = builder.weChatDes;
        weChatPYQTitle = builder.weChatPYQTitle;
        logoUrl = builder.logoUrl;
        // Takes the Builder's list object itself. Calling orderPlatfroms on the same Builder after
        // build() therefore also changes this instance's list, and two instances built from one
        // Builder share one list.
        orderPlatfroms = builder.orderPlatfroms;
        //设置监听器
        dismissListener = builder.dismissListener;
        shareItemClickListener = builder.shareItemClickListener;
        shareResultListener = builder.shareResultListener;
        dialogTitle = builder.dialogTitle;
        statistics = builder.statistics;

        platfrom = builder.platfrom;
    }


    /**
     * Every setter stores its argument and returns this, so calls can be chained. A later call to
     * the same setter overwrites the earlier value, except orderPlatfroms, which appends. build()
     * can be called more than once, each time from the current values.
     */
    public final static class Builder {

        private String title;
        private String description;
        private String url;
        private String imgUrl;
        private String shareType;


        private String platfrom;
        private String sinaDes;
        private String qqTitle;
        private String qqDes;
        private String qqZoneTitle;
        private String qqZoneDes;
        private String weChatTitle;
        private String weChatDes;
        private String weChatPYQTitle;
        private String logoUrl;
        /**
         * Starts empty so orderPlatfroms can append without a null check. If orderPlatfroms is
         * never called, an empty list reaches ShareParams.
         */
        private List<String> orderPlatfroms = new ArrayList<>();


        private IOnDismissListener dismissListener;
        private IOnShareItemClickListener shareItemClickListener;
        private IOnShareResultListener shareResultListener;
        private String dialogTitle;
        private Bundle statistics;


        public Builder() {

        }

        /**
         * 设置标题
         *
         * @param title
         */
        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置描述
         *
         * @param description
         */
        public Builder description(String description) {
            this.description = description;
            return this;
        }

        /**
         * 设置链接
         *
         * @param url
         */
        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * 设置ImageUrl
         *
         * @param imgUrl
         */
        public Builder imgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        /**
         * 设置分享的类型
         *
         * @param shareType
         */
        public Builder shareType(@ShareType String shareType) {
            this.shareType = shareType;
            return this;
        }

        /**
         * 设置分享的渠道
         *
         * @param platfrom
         */
        public Builder platfrom(@SharePlatfrom String platfrom) {
            this.platfrom = platfrom;
            return this;
        }

        /**
         * 设置新浪描述
         *
         * @param sinaDes
         */
        public Builder sinaDes(String sinaDes) {
            this.sinaDes = sinaDes;
            return this;
        }

        /**
         * 设置QQ标题
         *
         * @param qqTitle
         */
        public Builder qqTitle(String qqTitle) {
            this.qqTitle = qqTitle;
            return this;
        }

        /**
         * 设置QQ描述
         *
         * @param qqDes
         */
        public Builder qqDes(String qqDes) {
            this.qqDes = qqDes;
            return this;
        }

        /**
         * 设置QQZone标题
         *
         * @param qqZoneTitle
         */
        public Builder qqZoneTitle(String qqZoneTitle) {
            this.qqZoneTitle = qqZoneTitle;
            return this;
        }

        /**
         * 设置QQZone描述
         *
         * @param qqZoneDes
         */
        public Builder qqZoneDes(String qqZoneDes) {
            this.qqZoneDes = qqZoneDes;
            return this;
        }

        /**
         * 设置微信标题
         *
         * @param weChatTitle
         */
        public Builder weChatTitle(String weChatTitle) {
            this.weChatTitle = weChatTitle;
            return this;
        }

        /**
         * 设置微信描述
         *
         * @param weChatDes
         */
        public Builder weChatDes(String weChatDes) {
            this.weChatDes = weChatDes;
            return this;
        }

        /**
         * 设置微信朋友圈标题
         *
         * @param weChatPYQTitle
         */
        public Builder weChatPYQTitle(String weChatPYQTitle) {
            this.weChatPYQTitle = weChatPYQTitle;
            return this;
        }

        /**
         * 设置LOGO
         *
         * @param logoUrl
         */
        public Builder logoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }


        /**
         * 设置分享平台顺序
         *
         * @param platfroms
         * @return
         */
        public Builder orderPlatfroms(@SharePlatfrom String... platfroms) {
            // Appends rather than replaces, and does not remove duplicates: orderPlatfroms(QQ,
            // WECHAT) followed by orderPlatfroms(QQ) leaves [qq, wechat, qq]. Calling it with no
            // arguments adds nothing; passing a null array makes Arrays.asList throw
            // NullPointerException.
            orderPlatfroms.addAll(Arrays.asList(platfroms));
            return this;
        }


        /**
         * 对话框消失监听
         *
         * @param dismissListener
         * @return
         */
        public Builder dismissListener(IOnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * 对话框Item点击监听
         *
         * @param shareItemClickListener
         * @return
         */
        public Builder shareItemClickListener(IOnShareItemClickListener shareItemClickListener) {
            this.shareItemClickListener = shareItemClickListener;
            return this;
        }

        /**
         * 分享结果回调监听
         *
         * @param shareResultListener
         * @return
         */
        public Builder shareResultListener(IOnShareResultListener shareResultListener) {
            this.shareResultListener = shareResultListener;
            return this;
        }


        /**
         * 对话框title
         *
         * @param dialogTitle
         * @return
         */
        public Builder dialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        /**
         * 添加统计参数
         *
         * @param statistics
         * @return
         */
        public Builder statistics(Bundle statistics) {
            // Stores the caller's Bundle itself, so entries the caller adds later, before the
            // Parcel is written, are included.
            this.statistics = statistics;
            return this;
        }

        /**
         * 创建分享参数对象
         *
         * @return
         */
        public ShareParams build() {
            // Each call returns a new object built from the Builder's current state; see the
            // Builder constructor for which references are shared.
            return new ShareParams(this);
        }


    }


    @Override
    public String toString() {
        // Prints only five of the fields. A null value appears as the text null, because
        // String.format renders null arguments that way.
        return String.format("ShareParams---->: title: %s, description: %s, ShareType: %s, url:%s, imgUrl:%s", title, description, shareType, url, imgUrl);
    }
}
