/*
 * Carries the data for one share request: per-platform text, links, images, mini-program and video
 * identifiers, source and tracking strings, and on/off switches per channel. Construction tags the
 * inherited action code with module bits unless it already carries some. Crossing a Parcel goes
 * through writeToParcel, which writes the ModuleBean part and then every field in a fixed
 * sequence, and through the Parcel constructor, reached via CREATOR, which reads them back in that
 * same sequence. The public constants name platform keys, layout modes, result codes and payload
 * kinds for callers; no method of this class reads them.
 */
package org.velreren.android.corejar.deliver.share;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.velreren.basecore.utils.ResourceUtils;
import org.velreren.video.module.icommunication.ModuleBean;

/**
 * Extends ModuleBean, whose action field the constructors set and whose own parcelled state is
 * written and read ahead of this class's fields.
 */
public class ShareBean extends ModuleBean implements Parcelable {

    private String title = "";
    private String url = "";
    private String bitmapUrl = "";
    private String description = "";
    private String summary = "";
    private String paopaoText = "";
    private int shareMode;
    private int shareTarget;
    private int resultCode = 0;
    private String extraUrl;
    private String extraTitle;
    /**
     * Resolved by resource name whenever an instance is built, including through the Parcel
     * constructor, where the value read from the parcel then replaces it.
     */
    private int logoResId = ResourceUtils.getResourceId("share_df_logo");

    private int videoWidth;
    private int videoHeight;

    private String qrCodeUrl;
    private String shareTopic;
    private String tagText;
    private String userName;

    private String miniAppId;
    private String miniAppKey;
    private String pageTitle;
    private String pageUrl;
    private String posterUrl;

    private String channelName;
    private String albumId;
    private String ownerId;
    private String videoId;
    private String tvId;
    private String cid;
    private String extraId;

    private String feedId;
    private String commentId;

    private String contentHtml;
    private String aliasText;

    private String sharePrefix;
    private String shareSuffix;

    private String extraInfo;
    private String clipboardText;

    private boolean openInBrowser = false;
    private String extraData;

    private boolean needsLogin = false;
    private boolean showDialog = false;

    /**
     * Must already be non-null when the Parcel constructor runs, because readStringList fills the
     * given list in place instead of returning a new one.
     */
    private List<String> imageList = new ArrayList<>();

    private boolean enableLogo = false;

    /**
     * May stay null; writeByteArray and createByteArray carry a null array through a Parcel as
     * null.
     */
    private byte[] imageBytes;
    private String imagePath = "";

    private String shareFrom;
    private String shareChannel;
    private String rawExtras;
    private byte[] thumbBytes;
    private int sharePayloadType;
    /**
     * enableWeibo, enableQq and enableWx start true; like every boolean here they cross a Parcel
     * as the int 1 or 0.
     */
    private boolean enableWeibo = true;
    private boolean enableQq = true;
    private boolean enableWx = true;
    private Bundle platformBundle;
    private Bundle wxBundle;
    private Bundle qqBundle;

    private String aliasUrl;
    private boolean enableRetry;
    private boolean enableCopy = true;
    private boolean enableSave = false;
    private boolean enableReport = false;

    private String fromSource;
    private String fromPage;
    private String fromTab;
    private String fromBlock;
    private Bundle extraBundle;

    private String trackingId;

    private int sourceType = 0;

    private int errorCode = 0;
    private String weiboText = "";
    private String qqText = "";
    private String wechatText = "";
    private String lineText = "";
    private String fbText = "";
    private String qzoneText = "";
    private String linkText = "";
    private String shortcutText = "";
    /**
     * String keys for share targets and mini-program extras, offered to callers; no field of this
     * class is checked against them.
     */
    public static final String FB = "fb";
    public static final String QZONE = "qqsp";
    public static final String QQ = "qq";
    public static final String LINE = "line";
    public static final String WB = "xlwb";
    public static final String WX = "wechat";
    public static final String WXPYQ = "wechatpyq";
    public static final String ZFB = "zfb";
    public static final String PAOPAO = "paopao";
    public static final String COPYLIKE = "link";
    public static final String SHORTCUT = "shortcut";
    public static final String MINIAPP_KEY_USERNAME = "miniUserName";
    public static final String MINIAPP_KEY_PATH = "miniPath";
    public static final String MINIAPP_IMAGE_URL = "mini_app_image";
    public static final String MINIAPP_SHARE_TYPE = "miniType";

    public static final String PLATFORM_NONE = "none";
    public static final int MODE_GRIDE = 0;
    public static final int MODE_HORIZONTAL = 1;

    /**
     * resultCode starts at 0, a value outside these three codes, which begin at 1.
     */
    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
    public static final int CANCEL = 3;
    /**
     * Payload kinds numbered 0 to 5; sharePayloadType starts at 0, the same value as VIDEO.
     */
    public static final int VIDEO = 0;
    public static final int WEBPAGE = 1;
    public static final int TEXT = 2;
    public static final int IMAGE = 3;
    public static final int GIF = 4;
    public static final int MINI_APP = 5; //小程序分享
    private boolean isFromParcel;

    /**
     * Example: 100 has no bit inside 0xffc00000, so action becomes 100 | 0x1800000 = 25165924;
     * 0x1800000 itself lies inside that mask, so passing 25165924 back in leaves it unchanged.
     */
    public ShareBean(int mAction) {
        // actions without high module bits get the share module code added
        if (hasHighBits(mAction)) {
            this.action = mAction;
        } else {
            this.action = mAction | 0x1800000;
        }
    }

    /**
     * Masks bits 22 to 31, but because the test is > 0, a value with bit 31 set gives a negative
     * result and counts as having no high bits.
     */
    private boolean hasHighBits(int mAction) {
        return (mAction & 0xffc00000) > 0;
    }

    /**
     * Uses action 100, which the tagging above stores as 25165924.
     */
    public ShareBean() {
        this(100);
    }

    /**
     * Reads the ModuleBean part first, then each field in exactly the sequence writeToParcel
     * writes it; a Parcel holds no field names, so adding, moving or dropping a read here without
     * the same change there shifts every later value into the wrong field.
     */
    public ShareBean(Parcel source) {
        super(source);
        shareMode = source.readInt();
        title = source.readString();
        url = source.readString();
        bitmapUrl = source.readString();

        description = source.readString();
        shareTarget = source.readInt();

        summary = source.readString();
        imagePath = source.readString();
        resultCode = source.readInt();

        extraUrl = source.readString();
        extraTitle = source.readString();

        logoResId = source.readInt();

        weiboText = source.readString();
        qqText = source.readString();
        wechatText = source.readString();
        paopaoText = source.readString();
        lineText = source.readString();
        videoWidth = source.readInt();
        videoHeight = source.readInt();

        fbText = source.readString();

        qzoneText = source.readString();
        linkText = source.readString();
        shortcutText = source.readString();
        // Only 1 reads as true; any other int reads as false.
        needsLogin = source.readInt() == 1;
        qrCodeUrl = source.readString();
        shareTopic = source.readString();
        tagText = source.readString();
        userName = source.readString();

        miniAppId = source.readString();
        miniAppKey = source.readString();
        pageTitle = source.readString();
        pageUrl = source.readString();
        posterUrl = source.readString();
        channelName = source.readString();
        albumId = source.readString();
        ownerId = source.readString();
        videoId = source.readString();
        tvId = source.readString();
        cid = source.readString();
        extraId = source.readString();
        feedId = source.readString();
        commentId = source.readString();
        contentHtml = source.readString();
        aliasText = source.readString();
        sharePrefix = source.readString();
        shareSuffix = source.readString();
        extraInfo = source.readString();
        clipboardText = source.readString();
        openInBrowser = (source.readInt() == 1);
        extraData = source.readString();
        enableLogo = (source.readInt() == 1);
        source.readStringList(imageList);
        showDialog = (source.readInt() == 1);
        sharePayloadType = source.readInt();
        errorCode = source.readInt();
        thumbBytes = source.createByteArray();
        imageBytes = source.createByteArray();
        shareFrom = source.readString();
        shareChannel = source.readString();

        enableWeibo = (source.readInt() == 1);
        enableQq = (source.readInt() == 1);
        enableWx = (source.readInt() == 1);
        rawExtras = source.readString();
        // Each Bundle is read with this class's loader, which it later uses to rebuild Parcelable
        // values it holds; a Bundle written as null comes back as null.
        platformBundle = source.readBundle(getClass().getClassLoader());
        wxBundle = source.readBundle(getClass().getClassLoader());
        qqBundle = source.readBundle(getClass().getClassLoader());
        aliasUrl = source.readString();
        enableRetry = (source.readInt() == 1);
        enableCopy = (source.readInt() == 1);
        enableSave = (source.readInt() == 1);
        enableReport = (source.readInt() == 1);
        fromSource = source.readString();
        fromPage = source.readString();
        fromTab = source.readString();
        fromBlock = source.readString();
        extraBundle = source.readBundle(getClass().getClassLoader());
        trackingId = source.readString();
        sourceType = source.readInt();
        // The last value in the stream, matching the final write in writeToParcel.
        isFromParcel = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        // 0 declares that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first so the Parcel constructor's super(source) finds the ModuleBean part at
        // the start of the stream.
        super.writeToParcel(dest, flags);
        dest.writeInt(shareMode);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(bitmapUrl);
        dest.writeString(description);
        dest.writeInt(shareTarget);
        dest.writeString(summary);
        dest.writeString(imagePath);
        dest.writeInt(resultCode);
        dest.writeString(extraUrl);
        dest.writeString(extraTitle);
        dest.writeInt(logoResId);
        dest.writeString(weiboText);
        dest.writeString(qqText);
        dest.writeString(wechatText);
        dest.writeString(paopaoText);
        dest.writeString(lineText);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(fbText);
        dest.writeString(qzoneText);
        dest.writeString(linkText);
        dest.writeString(shortcutText);
        // Written as 1 or 0 to match the == 1 test on the reading side.
        dest.writeInt(needsLogin ? 1 : 0);
        dest.writeString(qrCodeUrl);
        dest.writeString(shareTopic);
        dest.writeString(tagText);
        dest.writeString(userName);
        dest.writeString(miniAppId);
        dest.writeString(miniAppKey);
        dest.writeString(pageTitle);
        dest.writeString(pageUrl);
        dest.writeString(posterUrl);
        dest.writeString(channelName);
        dest.writeString(albumId);
        dest.writeString(ownerId);
        dest.writeString(videoId);
        dest.writeString(tvId);
        dest.writeString(cid);
        dest.writeString(extraId);
        dest.writeString(feedId);
        dest.writeString(commentId);
        dest.writeString(contentHtml);
        dest.writeString(aliasText);
        dest.writeString(sharePrefix);
        dest.writeString(shareSuffix);
        dest.writeString(extraInfo);
        dest.writeString(clipboardText);
        dest.writeInt(openInBrowser ? 1 : 0);
        dest.writeString(extraData);
        dest.writeInt(enableLogo ? 1 : 0);
        dest.writeStringList(imageList);
        dest.writeInt(showDialog ? 1 : 0);
        dest.writeInt(sharePayloadType);
        dest.writeInt(errorCode);
        dest.writeByteArray(thumbBytes);
        dest.writeByteArray(imageBytes);
        dest.writeString(shareFrom);
        dest.writeString(shareChannel);
        dest.writeInt(enableWeibo ? 1 : 0);
        dest.writeInt(enableQq ? 1 : 0);
        dest.writeInt(enableWx ? 1 : 0);
        dest.writeString(rawExtras);
        dest.writeBundle(platformBundle);
        dest.writeBundle(wxBundle);
        dest.writeBundle(qqBundle);
        dest.writeString(aliasUrl);
        dest.writeInt(enableRetry ? 1 : 0);
        dest.writeInt(enableCopy ? 1 : 0);
        dest.writeInt(enableSave ? 1 : 0);
        dest.writeInt(enableReport ? 1 : 0);
        dest.writeString(fromSource);
        dest.writeString(fromPage);
        dest.writeString(fromTab);
        dest.writeString(fromBlock);
        dest.writeBundle(extraBundle);
        dest.writeString(trackingId);
        dest.writeInt(sourceType);
        dest.writeInt(isFromParcel ? 1 : 0);
    }

    /**
     * Android looks up this public static field, which must be named CREATOR, to rebuild instances
     * and arrays; createFromParcel only delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<ShareBean> CREATOR = new Parcelable.Creator<ShareBean>() {
        @Override
        public ShareBean createFromParcel(Parcel source) {
            return new ShareBean(source);
        }

        @Override
        public ShareBean[] newArray(int size) {
            return new ShareBean[size];
        }
    };

    @Override
    public String toString() {
        // Prints only url, title, description and bitmapUrl; byte arrays, bundles and every other
        // field are left out.
        return "ShareBean{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", des='" + description + '\'' +
                ", bitmapUrl='" + bitmapUrl + '\'' +
                '}';
    }
}
