/*
 * Defines the check-then-share sequence every platform follows. share calls checkParams and, only
 * when it returns true, doShare. Otherwise it shows the share-failed toast, reports "failed" and
 * logs. Because doShare receives the same bean object afterwards, subclasses use checkParams to
 * rewrite fields for the platform.
 */
package com.velreren.share.model.platform;

import android.content.Context;

import com.velreren.share.ShareResource;
import com.velreren.share.debug.DebugLog;
import com.velreren.share.log.ShareLog;
import com.velreren.share.model.ShareReporter;

import org.velreren.share.bean.ShareParams;

public abstract class SharePlatform {
    public static final String TAG = "AbsSharePlatform";

    public void share(Context context, ShareParams shareBean) {
        if (checkParams(context, shareBean)) {
            doShare(context, shareBean);
        } else {
            ShareLog.show(context.getString(ShareResource.Strings.sns_share_fail));
            ShareReporter.getInstance().notifyResult("failed");
            DebugLog.log(TAG, " check args failed");
        }
    }

    /**
     * do real share
     *
     * @param bean share params
     */
    protected abstract void doShare(Context context, ShareParams bean);

    /**
     * 检查分享参数
     *
     * @param bean 参数
     * @return true 参数正常，false参数不合法
     */
    protected abstract boolean checkParams(Context context, ShareParams bean);
}
