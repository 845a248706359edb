/*
 * Drives one share session among the host's share call, the share panel (ShareExecutor) and the
 * platform implementations. onShareStart drops the call if a share is already running and stops
 * with a message when offline. Otherwise it reaches doShare, optionally after the debug editor.
 * doShare either hands params that failed a check to executeShare, or fills the platform order and
 * prepares the panel. Panel callbacks then start a platform through SharePlatformFactory and
 * report results through ShareHelper. The flags resultReported, cancelled and platformClicked
 * decide whether onShareError still reports code 4.
 */
package com.velreren.share.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velreren.share.ShareResource;
import com.velreren.share.contract.ShareActions;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.debug.ShareDebugListener;
import com.velreren.share.debug.ShareDebugUtils;
import com.velreren.share.log.ShareLog;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.model.ShareReporter;
import com.velreren.share.model.platform.SharePlatform;
import com.velreren.share.model.platform.SharePlatformFactory;
import org.velreren.basecore.utils.NetworkStatus;
import com.velreren.share.utils.NetworkUtils;
import com.velreren.share.utils.ShareUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.velreren.share.bean.ShareParams;

/**
 * 分享UI控制器
 */
public class ShareController implements ShareActions.ShareCallback {

    /**
     * The panel this controller drives; every UI call, such as prepareShare, init and release,
     * goes through it.
     */
    private ShareActions.ShareExecutor shareView;
    /**
     * Set by onPlatformShare; while it is true, doShare skips shareView.init(). Only an empty
     * platform clears it.
     */
    private boolean platformSelected;

    /**
     * Platform keys in display order, set by doShare; getPlatforms iterates over it, so doShare
     * must have run first.
     */
    private List<String> orderPlatforms;
    /**
     * Text of the first failed check in checkShareParams, which is passed to executeShare.
     */
    private String errorMessage;

    /**
     * Set by onShareResult; if this, cancelled or platformClicked is true, onShareError does not
     * report code 4.
     */
    private boolean resultReported;
    private boolean cancelled;
    private boolean platformClicked;

    public ShareController(ShareActions.ShareExecutor view) {
        this.shareView = view;
    }

    @Override
    public void onShareStart(final Activity context, ShareParams bean) {
        // A start that arrives while a share is running is dropped, not queued.
        if (ShareHelper.isShareInProgress()) {
            return;
        }
        prepareShare(bean);

        //有网才进行分享
        if (NetworkUtils.getSimplifiedNetworkStatus(context) == NetworkStatus.OFF) {
            ShareLog.show(context.getString(ShareResource.Strings.sns_net_error));
            ShareHelper.finishShare(context);
        } else {
            //进入分享组件分享
            if (ShareDebugUtils.shareDebugEnabled) {
                //通过debugDialog形式，来让用户修改ShareBean数据
                ShareDebugUtils.showShareDebugDialog(context, bean, new ShareDebugListener() {
                    @Override
                    public void onDismiss(ShareParams bean) {
                        doShare(context, bean);
                    }
                });
            } else {
                doShare(context, bean);
            }
        }
    }

    private void prepareShare(ShareParams bean) {
    }

    private void doShare(final Activity context, ShareParams bean) {
        // checkShareParams returns false on a failed check, so isValid is then true. With debug
        // logging on, a "video" bean with an empty url goes to executeShare with the empty-url
        // message, and no panel is shown. With logging off, or when every check passes, the panel
        // path runs.
        if (DebugLog.isEnabled() && isValid(bean)) {
            shareView.executeShare(context, bean, errorMessage);
        } else {
            //调起分享组件中图层
            orderPlatforms = bean.getOrderPlatfroms();
            // An empty order list is replaced by six default keys.
            if (orderPlatforms.size() == 0) {
                setOrderPlatforms(
                        "wechat",
                        "wechat_pyq",
                        "qq",
                        "qqzone",
                        "sina",
                        "copylink");
            }

            shareView.prepareShare(context, bean);
            if (!platformSelected) {
                shareView.init();
            }

            // The flags are reset only on the panel path, so each panel session starts clean.
            resultReported = false;
            cancelled = false;
            platformClicked = false;
        }
    }

    @Override
    public boolean onPlatformShare(final Context context, final ShareParams shareBean, String platform) {
        // Returns true once the platform is handled, either by a missing-app message or by
        // starting the share; an empty platform returns false.
        boolean handled = false;
        if (TextUtils.isEmpty(platform)) {
            // Clearing this makes the next doShare call shareView.init() again.
            platformSelected = false;
            return handled;
        }
        platformSelected = true;
        boolean qqSupportShare = ShareUtils.isQqSupported(context);
        boolean sinaSupportShare = ShareUtils.isWeiboInstalled(context);

        // "qq" and "qqzone" need QQ support and "sina" needs Weibo installed; when that is
        // missing, the session ends with a message.
        if (("qq".equals(platform) || "qqzone".equals(platform)) && !qqSupportShare) {
            ShareLog.show(context.getString(ShareResource.Strings.sns_need_install_qq));
            ShareHelper.finishShare(context);
            handled = true;
        } else if ("sina".equals(platform) && !sinaSupportShare) {
            ShareLog.show(context.getString(ShareResource.Strings.sns_need_install_weibo));
            ShareHelper.finishShare(context);
            handled = true;
        } else {
            startPlatformShare(context, shareBean, platform);
            handled = platformSelected;
        }
        return handled;
    }

    private void startPlatformShare(final Context context, final ShareParams shareBean, String platfrom) {
        // A key the factory does not map yields null, and the session is then finished without
        // sharing.
        SharePlatform absSharePlatform =  SharePlatformFactory.createPlatform(context, shareBean, platfrom);
        if (absSharePlatform == null) {
            ShareHelper.finishShare(context);
        } else {
            absSharePlatform.share(context, shareBean);
            // finishShare follows share() directly, so both branches end the session here.
            ShareHelper.finishShare(context);
        }
    }

    @Override
    public void onPlatformClick(final Context context, ShareParams bean, String platfrom) {
        // Set before the network check, so even an offline click stops onShareError from reporting
        // 4 and keeps the result listeners in clearListeners.
        platformClicked = true;
        //有网才进行分享
        if (NetworkUtils.getSimplifiedNetworkStatus(context) == NetworkStatus.OFF) {
            ShareLog.show(context.getString(ShareResource.Strings.sns_net_error));
            // The panel is released on both paths; the offline path does not call finishShare.
            shareView.release();
        } else {
            startPlatformShare(context, bean, platfrom);
            shareView.release();
            notifyShareItemClick(platfrom);
        }
    }

    private void notifyShareItemClick(String sharePlatform) {
        ShareReporter shareResultTransfer = ShareReporter.getInstance();
        if (shareResultTransfer.getShareItemClickListener() != null) {
            shareResultTransfer.getShareItemClickListener().onShareItemClick(sharePlatform);
            // The item-click listener hears one click and is then cleared.
            ShareReporter.getInstance().setShareItemClickListener((ShareParams.IOnShareItemClickListener) null);
        }
    }

    @Override
    public void onShareResult(Context context, ShareParams bean) {
        resultReported = true;
        ShareHelper.reportResult(bean, 2);
        shareView.release();
        ShareHelper.finishShare(context);
    }

    @Override
    public void onShareError(Context context, ShareParams bean) {
        // For example, if the panel closes with no click, no result and no complete, every flag is
        // false, so code 4 is reported and the session finished. After onPlatformClick, only the
        // cleanup below runs.
        if (!cancelled && !resultReported && !platformClicked) {
            ShareHelper.reportResult(bean, 4);
            ShareHelper.finishShare(context);
        }
        ShareHelper.setSharing(false);
        // clearListeners reads platformClicked, so it must run before the flags are reset.
        clearListeners();
        resultReported = false;
        cancelled = false;
        platformClicked = false;
    }

    private void clearListeners() {
        ShareReporter shareResultTransfer = ShareReporter.getInstance();
        if (shareResultTransfer.getDismissListener() != null) {
            shareResultTransfer.getDismissListener().onDismiss();
            shareResultTransfer.setDismissListener((ShareParams.IOnDismissListener) null);
        }

        // After a platform click, the result and item-click listeners are kept.
        if (!platformClicked) {
            shareResultTransfer.setShareResultListener((ShareParams.IOnShareResultListener) null);
            shareResultTransfer.setShareItemClickListener((ShareParams.IOnShareItemClickListener) null);
        }
    }

    @Override
    public void onShareComplete(Context context, ShareParams bean) {
        // Setting cancelled stops a later onShareError from also reporting code 4.
        cancelled = true;
        ShareHelper.reportResult(bean, 3);
        ShareHelper.finishShare(context);
    }

    @Override
    public void onShareCancel(Context context) {
        ShareHelper.finishShare(context);
    }

    @Override
    public List<String> getPlatforms(Context context) {
        List<String> usefulPlatforms = new ArrayList<>();
        boolean qqSupportShare = isQqSupported(context);
        boolean weiboSupportShare = isWeiboSupported(context);
        for (String shareItem : orderPlatforms) {
            switch (shareItem) {
                case "wechat":
                    usefulPlatforms.add("wechat");
                    break;
                case "wechat_pyq":
                    usefulPlatforms.add("wechat_pyq");
                    break;
                case "qq":
                    if (qqSupportShare) {
                        usefulPlatforms.add("qq");
                    }
                    break;
                case "qqzone":
                    if (qqSupportShare) {
                        usefulPlatforms.add("qqzone");
                    }
                    break;
                case "sina":
                    if (weiboSupportShare) {
                        usefulPlatforms.add("sina");
                    }
                    break;
                case "copylink":
                    usefulPlatforms.add("copylink");
                    break;
            }
        }
        return usefulPlatforms;
    }

    private boolean isWeiboSupported(Context context) {
        return ShareUtils.isWeiboInstalled(context);
    }

    private boolean isQqSupported(Context context) {
        return ShareUtils.isQqSupported(context);
    }

    private void setOrderPlatforms(String... items) {
        // A new list is built, so the bean's own list is never written to.
        orderPlatforms = new ArrayList<>();
        orderPlatforms.addAll(Arrays.asList(items));
    }

    private boolean isValid(ShareParams bean) {
        return !checkShareParams(bean);
    }

    private boolean checkShareParams(ShareParams bean) {
        boolean valid = false;
        if ("video".equals(bean.getShareType())
                || "webpage".equals(bean.getShareType())) {
            if (TextUtils.isEmpty(bean.getUrl())) {
                errorMessage = "视频或网页分享，url字段不能为空";
                return valid;
            }

            if (!bean.getUrl().trim().startsWith("http")) {
                errorMessage = "传入的url字段必须为网络地址";
                return valid;
            }

            if (!ShareUtils.isEmptyOrNetworkUrl(bean.getImgUrl())) {
                errorMessage = "视频或网页分享，bitmapUrl字段必须为网络地址";
                return valid;
            }
        } else if ("image".equals(bean.getShareType())) {
            if (!checkFilePath(bean.getImgUrl(), "截图分享", "imgUrl")) {
                return valid;
            }
        } else if ("gif".equals(bean.getShareType())) {
            if (!checkFilePath(bean.getImgUrl(), "截GIF分享", "imgUrl")) {
                return valid;
            }
        }

        return true;
    }

    private boolean checkFilePath(String filePath, String type, String field) {
        boolean valid = false;
        if (TextUtils.isEmpty(filePath)) {
            errorMessage = type + field + "字段不能为空";
        } else if (filePath.trim().startsWith("http")) {
            errorMessage = type + field + "地址必须为本地地址，不能为网络地址";
        } else if (!ShareUtils.isFileExists(filePath)) {
            errorMessage = type + field + "地址找不到文件";
        } else {
            valid = true;
        }
        return valid;
    }

}
