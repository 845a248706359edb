package com.selnorio.micro.client.h5game.share;

import android.widget.Toast;

import com.velreren.share.delegate.ShareItemListener;
import com.velreren.share.helper.SharePanelActivity;

import org.velreren.context.ContextHelper;

/**
 * Shows which platform the share goes to when the user picks one.
 */
public class ShareToast implements ShareItemListener {
    @Override
    public void onShareItemClick(String sharePlatform) {
        // The application context lets this run without an activity; the label comes from the
        // share panel.
        Toast.makeText(ContextHelper.context, SharePanelActivity.platformLabel(sharePlatform), Toast.LENGTH_SHORT).show();
    }
}
