/*
 * Starts the share flow by registering the callbacks carried in the ShareParams on the
 * ShareReporter singleton. It then shows the share panel, either directly over an Activity or by
 * starting SharePanelActivity with the params as an extra.
 */
package com.velreren.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velreren.share.debug.DebugLog;
import com.velreren.share.helper.SharePanelActivity;
import com.velreren.share.helper.ShareHelper;
import com.velreren.share.model.ShareReporter;

import org.velreren.share.bean.ShareParams;

public class ShareLauncher {

    private static final String TAG = "ShareModule--ShareResultTransfer:";

    /**
     * Listeners are stored before the panel opens so the panel can report clicks, dismissal and
     * results to them; with a null context they are still stored, but no panel appears.
     */
    public static void launch(Context context, ShareParams bean) {
        ShareReporter resultTransfer = ShareReporter.getInstance();
        resultTransfer.setShareResultListener(bean.getShareResultListener());
        resultTransfer.setDismissListener(bean.getDismissListener());
        resultTransfer.setShareItemClickListener(bean.getShareItemClickListener());
        DebugLog.log(TAG, "shareResultListener : " + resultTransfer.getShareResultListener());

        if (context != null && context instanceof Activity) {
            ShareHelper.showSharePanel((Activity) context, bean);
        } else {
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity; the params
            // travel under the "bean" key, so the receiving side has to read that same key.
            Intent intent = new Intent(context, SharePanelActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bean", bean);
            if (context != null) {
                context.startActivity(intent);
            }
        }
    }
}
