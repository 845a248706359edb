/*
 * Shows a full-screen view on the activity and removes it later. start adds the view and raises
 * both flags. onPageReady clears enabled and asks for removal, and dismissLoadingImg removes the
 * view on the UI thread and clears loadingShown. The flags are static, so they are shared by every
 * activity that uses this class.
 */
package com.selnorio.micro.client.h5game.startup;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;

/**
 * 首页启动时的加载图：盖在首页的WebView上，页面加载完成时（或页面通过JS dismissAppLoadingImg）撤掉。
 * 游戏页的加载显示见GameLoadManager。
 */
public class StartupHelper {

    private static final String TAG = "StartupHelper";

    public static boolean enabled = false; //本次启动显示了加载图，等页面加载完成
    public static boolean loadingShown = false; //加载图正在显示

    public static void start(Activity activity) {
        LogUtils.debug(TAG, "start, show app loading img");
        TextView loadingView = new TextView(activity);
        // The tag is the only link to the view; dismissLoadingImg finds it again through the decor
        // view by this tag.
        loadingView.setTag(TAG);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.setText(R.string.app_name);
        loadingView.setTextColor(Color.WHITE);
        loadingView.setTextSize(28);
        loadingView.setBackgroundResource(R.color.colorPrimary);
        // addContentView adds the view on top of the existing content at full size, so it covers
        // whatever the activity had already set.
        activity.addContentView(loadingView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingShown = true;
        enabled = true;
    }

    public static void onPageReady(Activity activity) {
        LogUtils.debug(TAG, "onPageReady");
        enabled = false;
        dismissLoadingImg(activity);
    }

    public static void dismissLoadingImg(final Activity activity) {
        // Posted to the UI thread because the page can ask for dismissal through JS, and those
        // calls arrive off the main thread. Views may only be removed on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View loadingView = activity.getWindow().getDecorView().findViewWithTag(TAG);
                // When the view is already gone, for example on a second call, nothing is removed,
                // so repeated calls are harmless.
                if (loadingView != null) {
                    ((ViewGroup) loadingView.getParent()).removeView(loadingView);
                }
                // Cleared even when no view was found, so the flag always ends false after a
                // dismissal has run.
                loadingShown = false;
                LogUtils.debug(TAG, "dismissLoadingImg, app loading img dismissed");
            }
        });
    }
}
