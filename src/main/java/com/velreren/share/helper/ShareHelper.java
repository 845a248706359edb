/*
 * Keeps the share session's static state, the current params and a sharing flag, and starts the
 * share panel with the params put under the "bean" extra. finishShare clears the flag and finishes
 * the context only when it is the SharePanelActivity itself. The pingback methods all funnel into
 * sendClickPingback, which forwards the type and rseat to the deliver listener held by
 * ShareDelegate, if one is set.
 */
package com.velreren.share.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.deliver.ShareDeliverListener;

import org.velreren.share.bean.ShareParams;

/**
 * Share session state: opens the panel, ends the share (closing the panel with it) and sends the
 * share pingbacks to the host's deliver listener.
 */
public class ShareHelper {

    // 当前分享的参数
    public static ShareParams currentShareParams;

    /**
     * Static and shared by every caller: setSharing sets it, finishShare clears it and
     * isShareInProgress reads it.
     */
    private static boolean sharing;

    public static void showSharePanel(Activity activity, ShareParams bean) {
        Intent intent = new Intent(activity, SharePanelActivity.class);
        // "bean" is the same key the share activities read back with getParcelableExtra.
        intent.putExtra("bean", bean);
        activity.startActivity(intent);
    }

    public static boolean isShareInProgress() {
        return sharing;
    }

    public static void setSharing(boolean value) {
        sharing = value;
    }

    public static void finishShare(Context context) {
        sharing = false;
        // Any other context, such as an application context, only has the flag cleared, and the
        // panel stays open.
        if (context instanceof SharePanelActivity) {
            ((Activity) context).finish();
        }
    }

    public static void reportResult(ShareParams bean, int type) {
        // The params' platform doubles as the rseat passed on to the deliver listener.
        sendSharePingback(bean, type, bean.getPlatfrom());
    }

    public static void sendSharePingback(ShareParams bean, int type, String rseat) {
        sendClickPingback(type, rseat);
    }

    public static void sendClickPingback(int type, String rseat) {
        ShareDeliverListener deliver = ShareDelegate.getInstance().getDeliverListener();
        // With no deliver listener registered, the pingback goes nowhere.
        if (deliver != null) {
            deliver.onDeliver(type, rseat);
        }
    }
}
