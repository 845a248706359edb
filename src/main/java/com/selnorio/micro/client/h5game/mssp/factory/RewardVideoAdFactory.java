/*
 * Loads reward videos ahead of time and shows them on request, keeping one ad object per activity,
 * keyed by the activity's hash code. requestAd builds and loads the ad the first time for an
 * activity and reloads the cached one on later calls. showAd takes the cached ad, shows it if it
 * is ready and otherwise starts another load. Each ad event is logged, run on the activity's UI
 * thread and forwarded to the listener from the latest requestAd call. After a close, the shown ad
 * reloads in the background with quiet retries, and a lifecycle callback drops the ad when its
 * activity is destroyed.
 */
package com.selnorio.micro.client.h5game.mssp.factory;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.mobads.rewardvideo.RewardVideoAd;
import com.baidu.mobads.rewardvideo.RewardVideoAd.RewardVideoAdListener;
import com.selnorio.micro.client.h5game.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 激励视频
 *
 * <p>
 * 调用 {@link #requestAd(Activity, String, RewardVideoAd.RewardVideoAdListener)} 加载激励视频到缓存，
 * 再调用 {@link #showAd(Activity)} 展示缓存激励视频
 */

public class RewardVideoAdFactory {
    public static final String TEST_AD_PLACE_ID = "6088368";
    private static final String TAG = "RewardVideoAdFactory";

    private static final int MAX_RETRY_COUNT = 3;
    private static final int LOAD_TIME_OUT = 300;
    /**
     * Static counters used only for the failure-rate log lines; loadVideo increments loadCount and
     * onAdFailed increments failCount.
     */
    private static int loadCount = 0;
    private static int failCount = 0;
    /**
     * One ad per activity hash code; an entry is removed when its activity is destroyed.
     */
    private final Map<Integer, RewardVideoAd> adCache = new HashMap<>();
    /**
     * Overwritten by each requestAd call; every forwarding runnable reads it at the moment it
     * runs.
     */
    private RewardVideoAdListener listener;
    /**
     * Background reload retries made since the last resetState.
     */
    private int retryCount;
    /**
     * The ad last taken by showAd; onAdClose reloads it and onAdFailed retries it.
     */
    private RewardVideoAd rewardAd;
    /**
     * True while the reload that follows a close is pending; while it is set, load failures are
     * retried instead of reported.
     */
    private boolean videoCached = false;

    private RewardVideoAdFactory() {
    }

    public static final RewardVideoAdFactory getInstance() {
        return RewardHolder.INSTANCE;
    }

    /**
     * 加载激励视频到缓存
     *
     * @param activity  内部使用于 {@link RewardVideoAd} 构造函数
     * @param adPlaceId 百度联盟 pos id
     * @param listener  激励视频状态监听
     */
    public void requestAd(@NonNull final Activity activity, @NonNull final String adPlaceId, @Nullable final RewardVideoAdListener listener) {
        this.listener = listener;
        // An existing entry is reloaded as it is, so this call's adPlaceId has no effect for that
        // activity; only the listener changes.
        if (adCache.get(activity.hashCode()) != null) {
            loadVideo(adCache.get(activity.hashCode()));
        } else {
            RewardVideoAd rewardVideoAd = new RewardVideoAd(activity, adPlaceId, new RewardVideoAdListener() {
                @Override
                public void onAdShow() {
                    LogUtils.debug(TAG, "onAdShow , ");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RewardVideoAdFactory.this.listener != null) {
                                RewardVideoAdFactory.this.listener.onAdShow();
                            }
                        }
                    });
                }

                @Override
                public void onAdClick() {
                    LogUtils.debug(TAG, "onAdClick , ");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RewardVideoAdFactory.this.listener != null) {
                                RewardVideoAdFactory.this.listener.onAdClick();
                            }
                        }
                    });
                }

                @Override
                public void onAdClose(final float v) {
                    LogUtils.debug(TAG, "onAdClose , " + v);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RewardVideoAdFactory.this.listener != null) {
                                RewardVideoAdFactory.this.listener.onAdClose(v);
                                // Clears the retry count before starting the background reload,
                                // then sets the flag so failures of that reload are not reported.
                                resetState();
                                // 关闭后重新加载，缓存下一个激励视频
                                if (rewardAd != null) {
                                    loadVideo(rewardAd);
                                    videoCached = true;
                                }
                            }
                        }
                    });
                }

                @Override
                public void onAdFailed(final String s) {
                    LogUtils.debug(TAG, "onAdFailed , s = " + s);
                    // The logged percentage uses integer division; for example, failCount 1 and
                    // loadCount 4 give (1 × 100) / 4 = 25.
                    failCount++;
                    LogUtils.debug(TAG, "mssp load_count = " + loadCount);
                    LogUtils.debug(TAG, "mssp load_failed_count / load_count = " + (failCount * 100) / loadCount + " %");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RewardVideoAdFactory.this.listener != null) {
                                // Only failures of loads the caller asked for are reported. A
                                // background reload instead retries while retryCount is at most
                                // MAX_RETRY_COUNT, so it reloads at counts 0, 1, 2 and 3, which is
                                // four retries. The fifth failure then resets the state.
                                if (!videoCached) {
                                    RewardVideoAdFactory.this.listener.onAdFailed(s);
                                } else {
                                    if (retryCount <= MAX_RETRY_COUNT) {
                                        loadVideo(rewardAd);
                                        retryCount++;
                                    } else {
                                        resetState();
                                    }
                                }
                            }
                        }
                    });
                }

                @Override
                public void onVideoDownloadSuccess() {
                    LogUtils.debug(TAG, "onVideoDownloadSuccess , ");
                    LogUtils.debug(TAG, "mssp load_count = " + loadCount);
                    LogUtils.debug(TAG, "mssp load_failed_count / load_count = " + (failCount * 100) / loadCount + " %");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RewardVideoAdFactory.this.listener != null) {
                                RewardVideoAdFactory.this.listener.onVideoDownloadSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onVideoDownloadFailed() {
                    LogUtils.debug(TAG, "onVideoDownloadFailed , ");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Download failures of the background reload are hidden from the
                            // listener in the same way.
                            if (RewardVideoAdFactory.this.listener != null && !videoCached) {
                                RewardVideoAdFactory.this.listener.onVideoDownloadFailed();
                            }
                        }
                    });
                }

                @Override
                public void playCompletion() {
                    LogUtils.debug(TAG, "playCompletion , ");
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (RewardVideoAdFactory.this.listener != null) {
                                RewardVideoAdFactory.this.listener.playCompletion();
                            }
                        }
                    });
                }
            });
            // Cached and tied to the activity's destruction before the first load starts.
            adCache.put(activity.hashCode(), rewardVideoAd);
            releaseOnDestroy(activity, rewardVideoAd);
            loadVideo(rewardVideoAd);
        }
    }

    /**
     * Clears the background-reload flag and the retry counter together; this runs before a show,
     * after a close and when retries run out.
     */
    private void resetState() {
        videoCached = false;
        retryCount = 0;
    }

    /**
     * Watches activity lifecycle events on the Application and acts only on the destruction of
     * this one activity.
     */
    private void releaseOnDestroy(final Activity activity, final RewardVideoAd rewardVideoAd) {
        final Application application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a != activity) {
                    return;
                }
                // Removes the entry only if it still holds this ad object, and clears rewardAd
                // only if it points to this ad, so a newer ad is left alone. The callback then
                // unregisters itself, so it fires once.
                if (adCache.get(activity.hashCode()) == rewardVideoAd) {
                    adCache.remove(activity.hashCode());
                }
                if (rewardAd == rewardVideoAd) {
                    rewardAd = null;
                }
                application.unregisterActivityLifecycleCallbacks(this);
            }
        });
    }

    /**
     * Every load, first or repeated, goes through here, so loadCount counts all of them.
     */
    private void loadVideo(RewardVideoAd rewardVideoAd) {
        rewardVideoAd.load();
        loadCount++;
    }

    /**
     * 展示缓存的激励视频
     *
     * @param activity 用于从缓存中取出激励视频
     */
    public void showAd(Activity activity) {
        // Resetting first drops any background-retry state, so later failures are reported to the
        // listener again.
        resetState();
        rewardAd = adCache.get(activity.hashCode());
        // Nothing happens if requestAd was never called for this activity or if the activity has
        // since been destroyed.
        if (rewardAd != null) {
            if (rewardAd.isReady()) {
                rewardAd.show();
            } else {
                loadVideo(rewardAd);
            }
        }
    }

    /**
     * Holder idiom, as in the banner factory: INSTANCE is created once, on first access.
     */
    private static class RewardHolder {
        private static final RewardVideoAdFactory INSTANCE = new RewardVideoAdFactory();
    }
}
