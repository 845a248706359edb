/*
 * Prepares share params for QQ friend and QQ zone shares and hands them to ShareQQActivity.
 * checkParams picks the route by the platform stored on the bean: "qq" is validated by share type,
 * and anything else takes the zone path. A passing check rewrites the bean in place. The URL is
 * tagged with a social_platform parameter, and the title and description are taken from
 * QQ-specific overrides and clipped. The image falls back to the logo and then a constant. doShare
 * then launches the activity with that prepared bean. A failing check returns before any field is
 * rewritten.
 */
package com.velreren.share.model.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velreren.share.config.ShareConstants;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.model.ShareQQActivity;
import com.velreren.share.utils.ShareUtils;

import org.velreren.share.bean.ShareParams;

/**
 * qq sns
 */
public class QqSharePlatform extends SharePlatform {
    public static final String TAG = "ShareQQ----> ";

    @Override
    protected boolean checkParams(Context context, ShareParams bean) {
        boolean checkResult;
        // Any platform other than "qq", including "qqzone" as set by the factory, takes the zone
        // path.
        if ("qq".equals(bean.getPlatfrom())) {
            checkResult = checkQqShare(context, bean);
        } else {
            checkResult = checkQzoneShare(context, bean);
        }
        return checkResult;
    }

    private boolean checkQqShare(Context context, ShareParams bean) {
        boolean checkResult = false;
        // Text, webpage and video shares get the URL and image check plus field rewriting. Gif and
        // image shares only need the image path to exist as a file. Any other type fails the
        // check.
        switch (bean.getShareType()) {
            case "text":
            case "webpage":
            case "video":
                checkResult = checkWebShare(context, bean);
                break;
            case "gif":
            case "image":
                checkResult = checkImageFile(bean.getImgUrl());
                break;
            default:
                break;
        }
        return checkResult;
    }

    //qq zone
    private boolean checkQzoneShare(Context context, ShareParams bean) {
        boolean checkResult;
        // The URL and image are checked before anything is rewritten, so a rejected bean reaches
        // the failure report unchanged.
        checkResult = ShareUtils.checkUrlAndImage(bean.getUrl(), bean.getImgUrl());
        if (!checkResult) {
            return false;
        } else {
            // Zone limits are 200 characters for the title and 600 for the description, against 30
            // and 40 on the friend path.
            String title = qzoneTitle(context, bean, 200);
            bean.setTitle(title);

            String desc = qzoneDescription(bean, 600);
            bean.setDescription(desc);

            String imgUrl = getQqImageUrl(bean);
            bean.setImgUrl(imgUrl);

            String url = buildQqUrl(bean);
            bean.setUrl(url);
        }
        return true;
    }

    private String qzoneTitle(Context context, ShareParams bean, int maxLength) {
        String title = bean.getTitle();
        // A non-empty zone-specific title wins over the general one. An empty result becomes a
        // single space, and a 250-character title with maxLength 200 keeps only its first 200
        // characters.
        if (!TextUtils.isEmpty(bean.getQqZoneTitle())) {
            title = bean.getQqZoneTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = " ";
        } else if (title.length() > maxLength) {
            title = title.substring(0, maxLength);
        }
        return title;
    }

    private boolean checkImageFile(String imagePath) {
        // For image and gif shares the image URL is treated as a local file path.
        return ShareUtils.isFileExists(imagePath);
    }

    private boolean checkWebShare(Context context, ShareParams shareBean) {
        boolean checkResult;
        checkResult = ShareUtils.checkUrlAndImage(shareBean.getUrl(), shareBean.getImgUrl());
        if (!checkResult) {
            return false;
        } else {
            // The URL is tagged first, then the description is clipped to 40 characters, the title
            // to 30, and the image fallback is applied.
            String url = buildQqUrl(shareBean);
            shareBean.setUrl(url);

            String desc = qqDescription(shareBean, 40);
            shareBean.setDescription(desc);

            String title = qqTitle(shareBean, 30);
            shareBean.setTitle(title);

            String imgUrl = getQqImageUrl(shareBean);
            shareBean.setImgUrl(imgUrl);
        }
        return true;
    }

    private String buildQqUrl(ShareParams shareBean) {
        String url = shareBean.getUrl();
        // Only "qq" and "qqzone" get a tag; any other platform value leaves the URL as it is. A
        // null platform makes the string switch throw NullPointerException.
        switch (shareBean.getPlatfrom()) {
            case "qq":
                url = ShareUtils.appendUrlParam(url, "&social_platform=qq_friend");
                break;
            case "qqzone":
                url = ShareUtils.appendUrlParam(url, "&social_platform=qq_zone");
                break;
            default:
                break;
        }
        return url;
    }

    private String getQqImageUrl(ShareParams shareBean) {
        String imgUrl = shareBean.getImgUrl();
        // The fallback order is the bean's image, then the logo, then
        // ShareConstants.wechatAppSign, so the result is empty only if that constant is.
        if (TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(shareBean.getLogoUrl())) {
            imgUrl = shareBean.getLogoUrl();
        }
        if (TextUtils.isEmpty(imgUrl)) {
            imgUrl = ShareConstants.wechatAppSign;
        }
        return imgUrl;
    }

    private String qqDescription(ShareParams bean, int maxLength) {
        String description = bean.getDescription();
        if (!TextUtils.isEmpty(bean.getQqDes())) {
            description = bean.getQqDes();
        }
        // An empty description becomes two spaces. A 55-character QQ-specific description with
        // maxLength 40 keeps only its first 40 characters.
        if (TextUtils.isEmpty(description)) {
            description = "  ";
        } else if (description.length() > maxLength) {
            description = description.substring(0, maxLength);
        }
        return description;
    }

    private String qzoneDescription(ShareParams shareBean, int maxLength) {
        String description = shareBean.getDescription();
        // Same rules as qqDescription, but the override comes from the zone-specific description.
        if (!TextUtils.isEmpty(shareBean.getQqZoneDes())) {
            description = shareBean.getQqZoneDes();
        }
        if (TextUtils.isEmpty(description)) {
            description = "  ";
        } else if (description.length() > maxLength) {
            description = description.substring(0, maxLength);
        }
        return description;
    }

    private String qqTitle(ShareParams bean, int maxLength) {
        String title = bean.getTitle();
        // Same rules as qzoneTitle, with the QQ friend title as the override.
        if (!TextUtils.isEmpty(bean.getQqTitle())) {
            title = bean.getQqTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = " ";
        } else if (title.length() > maxLength) {
            title = title.substring(0, maxLength);
        }
        return title;
    }

    @Override
    protected void doShare(Context context, ShareParams bean) {
        // The cast needs an Activity context; any other Context throws ClassCastException here.
        startQqShareActivity((Activity) context, bean);
    }

    /**
     * finishShare runs right after the launch, not after the QQ share completes.
     */
    private void startQqShareActivity(Activity context, ShareParams bean) {
        Intent intent = new Intent(context, ShareQQActivity.class);
        // ShareQQActivity receives the prepared bean under the "bean" key.
        intent.putExtra("bean", bean);
        context.startActivity(intent);

        ShareHelper.finishShare(context);
    }
}
