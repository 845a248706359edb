/*
 * Prepares share params for a Weibo share and launches ShareSinaActivity with them. checkParams
 * picks a route by share type. Text shares fold everything into the title. Video and webpage
 * shares need the URL and image check, then get a tagged URL and a description carrying the link.
 * Image and gif shares need a local image file, and other types fail. Each route rewrites the bean
 * in place, and doShare passes that same bean to the activity.
 */
package com.velreren.share.model.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velreren.share.helper.ShareHelper;
import com.velreren.share.model.ShareSinaActivity;
import com.velreren.share.utils.ShareUtils;

import org.velreren.share.bean.ShareParams;

/**
 * sina plat
 */

public class SinaSharePlatform extends SharePlatform {
    public static final String TAG = "ShareWeibo-----> ";

    @Override
    protected void doShare(Context context, ShareParams bean) {
        startSinaShare(context, bean);
    }

    @Override
    protected boolean checkParams(Context context, ShareParams bean) {
        boolean isParam优秀的;
        // A null share type makes the string switch throw NullPointerException.
        switch (bean.getShareType()) {
            case "text": //文本，title即带有相关信息(包括链接)
                isParam优秀的 = prepareText(context, bean);
                break;
            case "video":
            case "webpage":
                isParam优秀的 = checkWebShare(context, bean);
                break;
            case "image":
            case "gif":
                isParam优秀的 = checkImage(context, bean);
                break;
            default:
                isParam优秀的 = false;
                break;
        }
        return isParam优秀的;
    }

    //Text Share
    private boolean prepareText(Context context, ShareParams shareBean) {
        String title = buildSinaTitle(context, shareBean);
        shareBean.setTitle(title);
        // Text shares always pass the check.
        return true;
    }

    private String buildSinaTitle(Context context, ShareParams shareBean) {
        String title = shareBean.getTitle();
        // A non-empty Sina description replaces the title as the share text.
        if (!TextUtils.isEmpty(shareBean.getSinaDes())) {
            title = shareBean.getSinaDes();
        }
        // A null title with no Sina description is treated as empty.
        if (title == null) {
            title = "";
        }
        // The title is cut to 100 characters before the URL is added, so the final text can exceed
        // 100 by the URL's length.
        if (title.length() > 100) {
            title = title.substring(0, 100);
        }
        // The URL is joined with no separator. A 120-character title without "http" keeps its
        // first 100 characters followed directly by the URL.
        if (!title.contains("http") && !TextUtils.isEmpty(shareBean.getUrl())) {
            // The URL is appended only when one is set.
            title = String.format("%s%s", title, shareBean.getUrl());
        }
        // Only an empty title with no URL gets here, ending as a single space.
        if (TextUtils.isEmpty(title)) {
            title = " ";
        }
        return title;
    }

    //Image Share
    private boolean checkImage(Context context, ShareParams bean) {
        // The description is rewritten before the file check, so even a rejected image share has
        // it changed.
        String description = resolveSinaDesc(context, bean);
        bean.setDescription(description);
        boolean checkResult = checkImageFile(bean.getImgUrl());
        return checkResult;
    }

    private String resolveSinaDesc(Context context, ShareParams shareBean) {
        String description = shareBean.getDescription();
        if (!TextUtils.isEmpty(shareBean.getSinaDes())) {
            description = shareBean.getSinaDes();
        }
        // An empty description becomes an empty string rather than a space, and no length limit
        // applies on this path.
        if (TextUtils.isEmpty(description)) {
            description = "";
        }
        return description;
    }

    private boolean checkImageFile(String imagePath) {
        return ShareUtils.isFileExists(imagePath);
    }

    //Web Share
    private boolean checkWebShare(Context context, ShareParams shareBean) {
        boolean checkResult;
        // Rewriting starts only after this check passes. The URL is tagged first, so the
        // description built next appends the tagged URL.
        checkResult = ShareUtils.checkUrlAndImage(shareBean.getUrl(), shareBean.getImgUrl());
        if (!checkResult) {
            return false;
        } else {
            String url = buildSinaUrl(shareBean);
            shareBean.setUrl(url);

            String desc = buildSinaWebDesc(context, shareBean);
            shareBean.setDescription(desc);
        }
        return true;
    }

    private String buildSinaUrl(ShareParams shareBean) {
        return ShareUtils.appendUrlParam(shareBean.getUrl(), "&social_platform=weibo");
    }

    private String buildSinaWebDesc(Context context, ShareParams shareBean) {
        String description = shareBean.getDescription();
        if (!TextUtils.isEmpty(shareBean.getSinaDes())) {
            description = shareBean.getSinaDes();
        }
        // A 150-character description keeps its first 100 characters. An empty one becomes a
        // space, and since it lacks "http" it ends up as a space followed by the URL.
        if (!TextUtils.isEmpty(description)) {
            if (description.length() > 100) {
                description = description.substring(0, 100);
            }
        } else {
            description = " ";
        }

        if (!description.contains("http")) {
            description = String.format("%s%s", description, shareBean.getUrl());
        }
        return description;
    }

    private void startSinaShare(Context context, ShareParams shareBean) {
        // The cast needs an Activity context; any other Context throws ClassCastException.
        startSinaShareActivity((Activity) context, shareBean);
    }

    /**
     * The context must be an Activity; as with QQ, finishShare runs right after the launch.
     */
    private void startSinaShareActivity(Activity context, ShareParams shareBean) {
        Intent intent = new Intent(context, ShareSinaActivity.class);
        // ShareSinaActivity receives the prepared bean under the "bean" key.
        intent.putExtra("bean", shareBean);
        context.startActivity(intent);
        ShareHelper.finishShare(context);
    }
}
