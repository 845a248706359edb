/*
 * Shows and hides a loading overlay in an activity's layout. The overlay slides in from the left
 * and out to the right while the progress bar inside it scrolls. One shared instance keeps an
 * isShowing flag that both methods read and flip on the caller's thread, before they post the view
 * work to the UI thread, so repeated show or repeated dismiss calls do nothing. Both methods find
 * the overlay and bar by id in the activity they are given, so that activity's current layout must
 * contain both views.
 */
package com.selnorio.micro.client.h5game.gameload;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;

/**
 * 加载游戏过程中的一些显示
 * */

public class GameLoadManager {

    /**
     * Created by the first getInstance call and shared by all later callers.
     */
    private static GameLoadManager instance;
    /**
     * Tracks the requested state, not what is on screen: it changes as soon as a call is accepted,
     * before the posted UI work has run.
     */
    public boolean isShowing = false; //是否正在显示加载中
    private Animation showAnimation;
    private Animation dismissAnimation;
    private LoadingBarView loadingBarView;

    private GameLoadManager(){}

    public static GameLoadManager getInstance(){

        // The outer test skips the lock once the instance exists. The inner test stops two threads
        // that both passed the outer test from each creating an instance.
        if (instance == null) {
            synchronized (GameLoadManager.class) {
                if (instance == null) {
                    instance = new GameLoadManager();
                }
            }
        }
        return instance;
    }

    public void showLoadingImg(final Activity activity) {

        LogUtils.debug(GAME_LOAD_MANAGER, "shownLoadingImg-isShowing: " + isShowing);

        // Skips a second show while already shown. The flag flips before the show is posted, so a
        // dismiss that comes before the posted show runs still finds it set and is posted after it.
        if (!isShowing){
            isShowing = true;
            // Starts one full overlay width left of its place (-1 of its own width) and ends at
            // its place, taking 100 ms.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            showAnimation.setRepeatMode(Animation.REVERSE);
            showAnimation.setDuration(100L);

            // View lookups and visibility changes need the UI thread; runOnUiThread runs the block
            // at once on that thread, otherwise it posts it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RelativeLayout rl_loading = (RelativeLayout)activity.findViewById(R.id.rl_loading_game);

                    loadingBarView = (LoadingBarView)rl_loading.findViewById(R.id.lbv_loading_processbar);
                    loadingBarView.startAnimation();

                    // The attached animation plays when the view becomes visible on the next step.
                    rl_loading.setAnimation(showAnimation);
                    rl_loading.setVisibility(View.VISIBLE);

                    LogUtils.debug(GAME_LOAD_MANAGER, "shownLoadingImg-runOnUiThread-show loading! ");
                }
            });
        }
    }

    public void dismissLoadingImg(final Activity activity) {

        LogUtils.debug(GAME_LOAD_MANAGER, "dismissLoadingImg-isShowing: " + isShowing);

        if (isShowing) {
            isShowing = false;
            // The mirror of the show slide: it moves from its place to one width to the right.
            dismissAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            dismissAnimation.setDuration(100L);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    RelativeLayout rl_loading = (RelativeLayout)activity.findViewById(R.id.rl_loading_game);
                    loadingBarView = (LoadingBarView)rl_loading.findViewById(R.id.lbv_loading_processbar);
                    // Cancels the bar's endless scroll before the overlay is hidden, then drops
                    // the reference; each show looks the bar up again.
                    loadingBarView.stopAnimation();
                    loadingBarView = null;
                    rl_loading.setAnimation(dismissAnimation);
                    rl_loading.setVisibility(View.GONE);

                    LogUtils.debug(GAME_LOAD_MANAGER, "dismissLoadingImg-runOnUiThread-dismiss loading! ");

                    // Both animations are rebuilt on every show and dismiss, so clearing them here
                    // only drops the references.
                    dismissAnimation = null;
                    showAnimation = null;
                }
            });
        }
    }

    private static final String GAME_LOAD_MANAGER = "GameLoadManager";

}
