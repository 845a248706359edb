/*
 * Creates one ad view per banner container, sizes it from the screen and a chosen aspect ratio,
 * and pins it to the bottom of the container. The single instance maps each container's hash code
 * to its view. loadBanner builds a view only for a container with no entry, and dismissBanner
 * removes the entry, so the next load builds a fresh view. Ad callbacks are logged, then posted to
 * the container and forwarded to the listener stored by the latest loadBanner call. View changes
 * are posted to the container too, so they run on its UI thread.
 */
package com.selnorio.micro.client.h5game.mssp.factory;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.selnorio.micro.client.h5game.utils.LogUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Banner广告
 * <p>
 * 调用 {@link #loadBanner(RelativeLayout, int, String, AdViewListener)}
 */

public class BannerAdFactory {
    private static final String TAG = "BannerAdFactory";
    /**
     * Keyed by container.hashCode(), so a container holds at most one ad view until dismissBanner
     * drops its entry.
     */
    private final Map<Integer, AdView> adViews = new HashMap<>();
    /**
     * Replaced on every loadBanner call, even when the container already has a view; the
     * forwarding callbacks that read this field therefore reach the newest listener.
     */
    private AdViewListener listener;

    private BannerAdFactory() {
    }

    /**
     * Created lazily through the holder class on the first call.
     */
    public static final BannerAdFactory getInstance() {
        return BannerHolder.INSTANCE;
    }

    /**
     * 请求 banner 广告
     *
     * @param container 广告容器
     * @param dv        广告尺寸，广告纵横比固定，由 {@link ASPECT_RATIO} 指定
     * @param adPlaceId 百度联盟 pos id
     * @param listener  广告状态监听
     */
    public void loadBanner(@NonNull final RelativeLayout container, @ASPECT_RATIO final int dv, @NonNull final String adPlaceId, @Nullable AdViewListener listener) {
        // Stored before the existence check, so a repeated call for the same container only swaps
        // the listener and builds nothing.
        this.listener = listener;
        if (adViews.get(container.hashCode()) == null) {
            // The place id is bound to the view here; later calls for this container with a
            // different id leave it unchanged.
            final AdView adView = new AdView(container.getContext(), adPlaceId);
            adViews.put(container.hashCode(), adView);
            adView.setListener(new AdViewListener() {
                @Override
                public void onAdReady(final AdView adView) {
                    LogUtils.debug(TAG, "onAdReady , " + adView.toString());
                    // Forwarding is posted to the container so the listener runs on the UI thread;
                    // the listener field is read when the runnable runs, not when the event
                    // arrives.
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BannerAdFactory.this.listener != null) {
                                BannerAdFactory.this.listener.onAdReady(adView);
                            }
                        }
                    });
                }

                @Override
                public void onAdShow(final JSONObject jsonObject) {
                    LogUtils.debug(TAG, "onAdShow , " + jsonObject.toString());
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BannerAdFactory.this.listener != null) {
                                BannerAdFactory.this.listener.onAdShow(jsonObject);
                            }
                        }
                    });
                }

                @Override
                public void onAdClick(final JSONObject jsonObject) {
                    LogUtils.debug(TAG, "onAdClick , " + jsonObject.toString());
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BannerAdFactory.this.listener != null) {
                                BannerAdFactory.this.listener.onAdClick(jsonObject);
                            }
                        }
                    });
                }

                @Override
                public void onAdFailed(final String s) {
                    LogUtils.debug(TAG, "onAdFailed , " + s);
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BannerAdFactory.this.listener != null) {
                                BannerAdFactory.this.listener.onAdFailed(s);
                            }
                        }
                    });
                }

                @Override
                public void onAdSwitch() {
                    LogUtils.debug(TAG, "onAdSwitch");
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (BannerAdFactory.this.listener != null) {
                                BannerAdFactory.this.listener.onAdSwitch();
                            }
                        }
                    });

                }

                @Override
                public void onAdClose(final JSONObject jsonObject) {
                    LogUtils.debug(TAG, "onAdClose , " + jsonObject.toString());
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAdClose(jsonObject);
                            }
                        }
                    });
                }
            });
            // Height is the shorter screen side times the height-to-width ratio times 5. For
            // example, a 1080 by 1920 screen with ASPECT_RATIO_20_3 gives a width of 1080 and a
            // height of 1080 × 0.15 × 5 = 810 pixels.
            final float ratio = getRatio(dv);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) (container.getContext().getSystemService(Context.WINDOW_SERVICE));
            wm.getDefaultDisplay().getMetrics(dm);
            int winW = dm.widthPixels;
            int winH = dm.heightPixels;
            // Taking the shorter side keeps the width the same in portrait and landscape.
            int width = Math.min(winW, winH);
            int height = (int) (width * ratio * 5);
            // These params are passed to addView, so the AdView keeps the computed size and
            // bottom alignment.
            final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Adding the view and showing the container are posted, so they run on the UI thread
            // after the map entry is already in place.
            container.post(new Runnable() {
                @Override
                public void run() {
                    container.addView(adView, rlp);
                    container.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * 清除 banner 广告
     *
     * @param container 所在容器
     */
    public void dismissBanner(@NonNull final RelativeLayout container) {
        // Lookup, release and removal all run in a posted runnable, so they come after any addView
        // that loadBanner has already queued on the same container.
        container.post(new Runnable() {
            @Override
            public void run() {
                AdView adView = adViews.get(container.hashCode());
                if (adView != null) {
                    // Calls a() on the stored view, then drops the map entry and hides the
                    // container; a container without an entry is left untouched.
                    adView.a();
                    adViews.remove(container.hashCode());
                    container.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Limits the dv argument of loadBanner to the four constants below for static checking; the
     * annotation is not kept in class files.
     */
    @IntDef({ASPECT_RATIO_20_3, ASPECT_RATIO_3_2, ASPECT_RATIO_7_3, ASPECT_RATIO_2_1})
    @Retention(RetentionPolicy.SOURCE)
    @Target(ElementType.PARAMETER)
    public @interface ASPECT_RATIO {
    }

    /**
     * 20:3
     */
    public static final int ASPECT_RATIO_20_3 = 0;

    /**
     * 3:2
     */
    public static final int ASPECT_RATIO_3_2 = 1;

    /**
     * 7:3
     */
    public static final int ASPECT_RATIO_7_3 = 2;

    /**
     * 2:1
     */
    public static final int ASPECT_RATIO_2_1 = 3;

    /**
     * Maps an aspect constant to height divided by width: 20:3 gives 0.15, 3:2 gives 2/3 (about
     * 0.667), 7:3 gives 3/7 (about 0.429) and 2:1 gives 0.5. Any other value falls back to 0.15,
     * the same as 20:3.
     */
    private float getRatio(int dv) {
        float ratio = 0.15f;
        switch (dv) {
            case ASPECT_RATIO_20_3:
                ratio = 0.15f;
                break;
            case ASPECT_RATIO_3_2:
                ratio = (float) 2 / 3;
                break;
            case ASPECT_RATIO_7_3:
                ratio = (float) 3 / 7;
                break;
            case ASPECT_RATIO_2_1:
                ratio = 0.5f;
                break;
            default:
        }
        return ratio;
    }

    /**
     * Holder idiom: the class loader initialises INSTANCE once, on the first access from
     * getInstance.
     */
    private static class BannerHolder {
        private static final BannerAdFactory INSTANCE = new BannerAdFactory();
    }
}
