/*
 * A process-wide singleton that holds the listeners of the current share, set through its setters,
 * along with the current platform name. setShareParams and reportPlatform both overwrite the
 * platform, and reportPlatform also tells the ShareDelegate item listener. notifyResult pairs
 * whichever platform was stored last with a result string from the share activities ("success",
 * "failed" or "cancel"). The fields are plain, so each keeps the previous share's value until it
 * is replaced.
 */
package com.velreren.share.model;

import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.delegate.ShareItemListener;

import org.velreren.share.bean.ShareParams;

/**
 * Holds the listeners of the share in progress (they do not travel in the parcelled params) and
 * hands the platform and its result to them.
 */
public class ShareReporter {

    /**
     * Created eagerly; the private constructor makes it the only instance.
     */
    private static final ShareReporter instance = new ShareReporter();

    private ShareParams.IOnShareResultListener shareResultListener;
    private ShareParams.IOnDismissListener dismissListener;
    private ShareParams.IOnShareItemClickListener shareItemClickListener;
    // 当前分享的平台
    private String platform;

    public static ShareReporter getInstance() {
        return instance;
    }

    private ShareReporter() {
    }

    public ShareParams.IOnShareResultListener getShareResultListener() {
        return shareResultListener;
    }

    public void setShareResultListener(ShareParams.IOnShareResultListener shareResultListener) {
        this.shareResultListener = shareResultListener;
    }

    public ShareParams.IOnDismissListener getDismissListener() {
        return dismissListener;
    }

    public void setDismissListener(ShareParams.IOnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public ShareParams.IOnShareItemClickListener getShareItemClickListener() {
        return shareItemClickListener;
    }

    public void setShareItemClickListener(ShareParams.IOnShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    /**
     * Records the chosen platform and tells the host's item listener from the share config.
     */
    public void reportPlatform(String platform) {
        this.platform = platform;
        ShareItemListener listener = ShareDelegate.getInstance().getShareItemListener();
        if (listener != null) {
            listener.onShareItemClick(platform);
        }
    }

    public void setShareParams(ShareParams bean) {
        // Overwrites any platform that reportPlatform recorded earlier.
        platform = bean.getPlatfrom();
    }

    /**
     * Pairs the result with the platform stored last. With no result listener set, nothing is
     * told.
     */
    public void notifyResult(String result) {
        if (shareResultListener != null) {
            shareResultListener.onShareResult(platform, result);
        }
    }
}
