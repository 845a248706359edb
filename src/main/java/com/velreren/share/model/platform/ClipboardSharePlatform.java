/*
 * Copies the share URL, tagged with a link platform parameter, to the system clipboard, then
 * reports the outcome and ends the share flow. checkParams never rejects a bean, so
 * SharePlatform.share always goes on to doShare. doShare calls copyLink, which tags the URL and
 * passes it to copyToClipboard. copyLink then calls ShareHelper.finishShare whether or not the
 * copy worked.
 */
package com.velreren.share.model.platform;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.velreren.share.ShareResource;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.log.ShareLog;
import com.velreren.share.model.ShareReporter;
import com.velreren.share.utils.ShareUtils;

import org.velreren.share.bean.ShareParams;

public class ClipboardSharePlatform extends SharePlatform{
    @Override
    protected void doShare(Context context, ShareParams bean) {
        //copy to clipboard
        copyLink(context, bean);
    }

    @Override
    protected boolean checkParams(Context context, ShareParams bean) {
        String url = resolveUrl(bean);
        // The URL is written back unchanged and true is returned, so this check never rejects a
        // share.
        bean.setUrl(url);
        return true;
    }

    private String resolveUrl(ShareParams bean) {
        return bean.getUrl();
    }

    private void copyLink(Context context, ShareParams shareBean) {
        // The tag is appended to the bean's URL only for the copied text; the bean itself keeps
        // the untagged URL.
        String url = ShareUtils.appendUrlParam(shareBean.getUrl(), "&social_platform=link");
        copyToClipboard(context, url);
        ShareHelper.finishShare(context);
    }

    private void copyToClipboard(Context context, String link) { //复制链接
        ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip = null;
        // SDK 16 and below get a plain-text clip; later versions get an HTML clip whose text and
        // markup are both the bare link.
        boolean flag = Build.VERSION.SDK_INT <= 16;
        if (flag) {
            myClip = ClipData.newPlainText("Html Text", link);
        } else {
            myClip = ClipData.newHtmlText("Html Text", link, link);
        }
        // With no clipboard service, no toast or result is reported, although finishShare still
        // runs in copyLink.
        if (null != myClipboard) {
            myClipboard.setPrimaryClip(myClip);
            // Success is judged by hasPrimaryClip right after setting the clip. On success a
            // toast, a "success" result and a click pingback under "share_link" follow. Otherwise
            // only a failure toast and a "failed" result are sent.
            boolean success = myClipboard.hasPrimaryClip();
            if (success) {
                ShareLog.show(context.getString(ShareResource.Strings.sns_copy_success));
                ShareReporter.getInstance().notifyResult("success");
                ShareHelper.sendClickPingback(5, "share_link");
            } else {
                ShareLog.show(context.getString(ShareResource.Strings.sns_copy_failed));
                ShareReporter.getInstance().notifyResult("failed");
            }
        }
    }
}
