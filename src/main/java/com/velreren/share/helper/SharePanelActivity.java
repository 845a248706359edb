/*
 * Shows a share panel for the params passed under the "bean" extra, with a ShareController that
 * receives every user action. onCreate hands the params to the controller. It implements
 * ShareActions.ShareExecutor, whose methods take the params (prepareShare), build the panel
 * (init), show a debug error (executeShare) or close (release). The null check in onCreate only
 * passes when prepareShare ran inside onShareStart, so the params must be taken during that call.
 * Once bean is set, destroying the activity reports to the controller through onShareError.
 */
package com.velreren.share.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.share.ShareResource;
import com.velreren.share.anim.SpringChainAnimator;
import com.velreren.share.contract.ShareActions;
import com.velreren.share.debug.ShareDebugUtils;
import com.velreren.share.presenter.ShareController;

import org.velreren.share.bean.ShareParams;

/**
 * 分享面板：one item per platform from the controller; a tap shares there, cancel or back closes
 * the panel.
 */
public class SharePanelActivity extends Activity implements ShareActions.ShareExecutor {

    /**
     * Made once per activity in onCreate; the items, the cancel button and onDestroy all route
     * through it.
     */
    private ShareController controller;
    /**
     * Null until prepareShare stores the params. Whether it is set decides both the finish in
     * onCreate and the report in onDestroy.
     */
    private ShareParams bean;
    /**
     * Only set once init has run, so release must allow null.
     */
    private SpringChainAnimator animator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = new ShareController(this);
        controller.onShareStart(this, (ShareParams) getIntent().getParcelableExtra("bean"));
        // No params were taken: another share is running.
        if (bean == null) {
            finish();
        }
    }

    @Override
    public void prepareShare(Context context, ShareParams bean) {
        this.bean = bean;
        // Marks a share as running before the platform call below.
        ShareHelper.setSharing(true);
        // A platform set in the params is shared at once, without the panel.
        controller.onPlatformShare(context, bean, bean.getPlatfrom());
    }

    @Override
    public void init() {
        setContentView(ShareResource.Layout.share_panel);
        // An empty or missing title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(bean.getDialogTitle())) {
            ((TextView) findViewById(ShareResource.Id.share_panel_title)).setText(bean.getDialogTitle());
        }
        ViewGroup items = (ViewGroup) findViewById(ShareResource.Id.share_panel_items);
        // One item per platform key, in the order the controller returns them.
        for (final String platform : controller.getPlatforms(this)) {
            TextView item = (TextView) getLayoutInflater().inflate(ShareResource.Layout.share_panel_item, items, false);
            item.setText(platformLabel(platform));
            item.setTag(platform);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loop variable is final, so each listener keeps the platform of its own
                    // item.
                    controller.onPlatformClick(SharePanelActivity.this, bean, platform);
                }
            });
            items.addView(item);
        }
        findViewById(ShareResource.Id.share_panel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onShareCancel(SharePanelActivity.this);
            }
        });
        // Built and started only after every item has been added to the group.
        animator = new SpringChainAnimator(items);
        animator.start();
    }

    /**
     * Reached in debug mode when the params fail the checks: shows what is wrong, then closes.
     */
    @Override
    public void executeShare(Activity context, ShareParams bean, String errorMessage) {
        // The activity finishes only when the dialog is dismissed, so it stays open behind the
        // dialog.
        ShareDebugUtils.showErrorDialog(context, bean, errorMessage, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void release() {
        // The animator is null when init never ran, for example when a platform was shared at
        // once.
        if (animator != null) {
            animator.stop();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any destroy after params were taken, including one that follows release, calls
        // onShareError.
        if (bean != null) {
            controller.onShareError(this, bean);
        }
    }

    /**
     * Maps a platform key to its label string resource. Any key not listed falls back to the
     * copy-link label. A null key throws NullPointerException, as a switch on a String does.
     */
    public static int platformLabel(String platform) {
        switch (platform) {
            case "wechat":
                return ShareResource.Strings.share_platform_wechat;
            case "wechat_pyq":
                return ShareResource.Strings.share_platform_wechat_pyq;
            case "qq":
                return ShareResource.Strings.share_platform_qq;
            case "qqzone":
                return ShareResource.Strings.share_platform_qqzone;
            case "sina":
                return ShareResource.Strings.share_platform_sina;
            default:
                return ShareResource.Strings.share_platform_copylink;
        }
    }
}
