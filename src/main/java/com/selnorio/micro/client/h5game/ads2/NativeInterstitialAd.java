/*
 * Shows a self-rendered native ad as a full-screen interstitial dialog, in two steps driven by the
 * page. First, loadAd parses the JSON params, requests a native ad for its posid and stores the
 * result. Then showAd builds the dialog, fills in the logo and image, wires close, dislike and
 * click handling, and opens the dialog once the image has loaded. Outcomes go back to the page by
 * loading javascript: URLs on the WebView, each carrying the params or error JSON passed through
 * escapeJsString. One lazily created instance holds the loaded ad, the Glide request manager and
 * the dialog views, so showAd does ad work only after a loadAd that succeeded.
 */
package com.selnorio.micro.client.h5game.ads2;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.selnorio.micro.client.h5game.R;
import com.selnorio.micro.client.h5game.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeInterstitialAd {
    private static final String TAG = "NativeInterAd";

    /**
     * Created lazily by getInstance. The load step and the show step must reach the same object,
     * because showAd reads the ad and request manager that loadAd stored.
     */
    private static NativeInterstitialAd instance;

    private TTAdNative adNative;
    /**
     * Holds the ad stored by the most recent successful load. While it is null, showAd only builds
     * the dialog and never shows it.
     */
    private TTNativeAd nativeAd;
    /**
     * Created in loadAd from the activity. The logo and image requests in showAd rely on it
     * already being set.
     */
    private RequestManager requestManager;
    private ImageView imageView;
    private ImageView closeImageView;
    private TextView dislikeView;
    /**
     * imageView, closeImageView, dislikeView and rootView are looked up again from each new dialog
     * in showAd, and the bind methods use them.
     */
    private ViewGroup rootView;

    /**
     * Holds the dialog from the latest showAd call. The close, dislike and click handlers dismiss
     * whatever this field holds when they run.
     */
    private Dialog dialog;

    /**
     * Raised when a request starts and cleared in both the error and the load callback.
     */
    private boolean loading = false;

    private NativeInterstitialAd() {
    }

    public static NativeInterstitialAd getInstance() {
        if (instance == null)
            instance = new NativeInterstitialAd();
        return instance;
    }

    /**
     * Reads posid from the params JSON, requests one native ad for it, and reports onTTInterADLoad
     * or onTTInterADError to the page. The load reply echoes the original params string back.
     */
    public void loadAd(Activity activity, final com.iqiyi.falcon.webkit.WebView webView, final String params) {
        // Null or empty params are rejected before parsing, with onParamsError and no ad request.
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl("javascript:onParamsError('params is null!')");
            return;
        }

        try {
            final JSONObject obj = new JSONObject(params);
            // optString yields empty text for a missing posid, so an absent posid and an empty one
            // both lead to onParamsError.
            String codeId = obj.optString("posid");

            LogUtils.debug(TAG, "loadInteractionAd: codeId = " + codeId);

            if (TextUtils.isEmpty(codeId)) {
                webView.loadUrl("javascript:onParamsError('posid is null!')");
                return;
            }

            // The Glide manager is bound to this activity and kept for the logo and image loading
            // in showAd.
            requestManager = Glide.with(activity);
            adNative = AdSdkManager.getInstance().createAdNative(activity);
            loading = true;
            // Images up to 1080 x 1920 are accepted, a portrait full-screen size.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setNativeAdType(2)// 期望的自渲染广告类型
                    .build();

            adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
                @Override
                public void onError(int code, String message) {
                    loading = false;
                    LogUtils.debug(TAG, "load error : " + code + ", " + message);
                    try {
                        // The error code and message are added to the parsed params object, so the
                        // page receives its own params plus adErrorCode and adError.
                        obj.put("adErrorCode", code);
                        obj.put("adError", message.toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    // Escaping keeps quotes and backslashes inside the JSON from ending the
                    // single-quoted JavaScript argument.
                    webView.loadUrl("javascript:onTTInterADError('" + escapeJsString(obj.toString()) + "')");
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> ads) {
                    LogUtils.debug(TAG, "loadInteractionAd, onNativeAdLoad ads = " + ads);
                    loading = false;
                    // Only the first ad is used. A null first element returns without telling the
                    // page, and nativeAd keeps its previous value.
                    if (ads.get(0) == null) {
                        return;
                    }
                    // The page gets the original params text back, not the parsed object.
                    webView.loadUrl("javascript:onTTInterADLoad('" + escapeJsString(params) + "')");
                    nativeAd = ads.get(0);
                }
            });
        } catch (JSONException e) {
            // Malformed params end here with a log entry, and the page gets no callback.
            LogUtils.error(TAG, "showAD, JSONException e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog on every call. The ad wiring happens only if loadAd stored an ad, and
     * the dialog itself is shown later from loadImage once the main image is ready.
     */
    public void showAd(final Activity activity, final com.iqiyi.falcon.webkit.WebView webView, final String params) {
        dialog = new Dialog(activity, R.style.native_insert_dialog);
        // The dialog is not cancelable, so the back key cannot close it. The close icon, a dislike
        // choice or an ad click are the exits wired below.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.native_insert_ad_layout);

        rootView = (ViewGroup) dialog.findViewById(R.id.native_insert_ad_root);
        imageView = (ImageView) dialog.findViewById(R.id.native_insert_ad_img);

        int maxWidth = 0;
        final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        if (dm != null) {
            maxWidth = dm.widthPixels;
        }

        // minWidth is a third of the screen width and serves as both the minimum width and the
        // minimum height. For example, 1080 / 3 = 360 gives at least a 360 x 360 area. If the
        // metrics are missing, both values stay 0.
        int minWidth = maxWidth / 3;

        imageView.setMaxWidth(maxWidth);
        imageView.setMinimumWidth(minWidth);
        imageView.setMinimumHeight(minWidth);

        closeImageView = (ImageView) dialog
                .findViewById(R.id.native_insert_close_icon_img);
        dislikeView = (TextView) dialog
                .findViewById(R.id.native_insert_dislike_text);


        final ImageView iv =  dialog.findViewById(R.id.native_insert_ad_logo);
        if (nativeAd != null) {
            // 获取广告logo
            Bitmap logoBitmap;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            try {
                logoBitmap = nativeAd.getAdLogo();
                // The logo bitmap is encoded to PNG bytes so Glide can load it from a byte array
                // into the logo view.
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                requestManager.load(stream.toByteArray()).into(iv);
            } catch (Exception e) {
                // logo加载失败时继续展示广告
            } finally {
                // The byte stream is closed whether or not the logo step threw.
                try {
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The handlers and the image load need the dialog views found above, so they run after
            // the lookups.
            bindCloseAction(webView, params);
            bindDislikeAction(activity, nativeAd);
            bindInteractionListener(webView, params, nativeAd);
            // The image load goes last because its ready callback is what opens the dialog.
            loadImage(activity, nativeAd);
        }
    }

    /**
     * Tapping the close icon reports onTTInterADClosed with the params and then dismisses the
     * dialog.
     */
    private void bindCloseAction(final com.iqiyi.falcon.webkit.WebView webView, final String params) {
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.debug(TAG, "mCloseImageView, onClick: dismiss");
                webView.loadUrl("javascript:onTTInterADClosed('" + escapeJsString(params) + "')");
                dialog.dismiss();
            }
        });
    }

    private void bindDislikeAction(Activity activity, TTNativeAd nativeAd) {
        LogUtils.debug(TAG, "bindDislikeAction: ");
        // This is the SDK's dislike dialog for this ad. When it is null, tapping the dislike text
        // does nothing.
        final TTAdDislike ttAdDislike = nativeAd.getDislikeDialog(activity);
        if (ttAdDislike != null) {
            ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    LogUtils.debug(TAG, "bindDislikeAction, onSelected: ");
                    // Choosing a reason closes the interstitial without a page callback.
                    // Cancelling leaves it open.
                    dialog.dismiss();
                }

                @Override
                public void onCancel() {
                    LogUtils.debug(TAG, "bindDislikeAction, onCancel: ");
                }
            });
        }

        dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.debug(TAG, "mDislikeView, onClick: ");
                if (ttAdDislike != null) {
                    ttAdDislike.showDislikeDialog();
                }
            }
        });
    }

    /**
     * 绑定广告行为
     */
    private void bindInteractionListener(final com.iqiyi.falcon.webkit.WebView webView, final String params, TTNativeAd ad) {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(imageView);

        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(imageView);
        // The image is registered as both the click view and the creative view inside rootView,
        // and dislikeView is passed as the dislike view. The SDK decides which of the callbacks
        // below a tap fires.
        ad.registerViewForInteraction(rootView, clickViewList, creativeViewList, dislikeView, new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    LogUtils.debug(TAG, "广告" + ad.getTitle() + "被点击");
                    webView.loadUrl("javascript:onTTInterADClicked('" + escapeJsString(params) + "')");
                }
                // The dialog is dismissed after a click even when the ad argument is null and no
                // page callback was sent. The same holds for creative clicks below.
                dialog.dismiss();
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    LogUtils.debug(TAG, "广告" + ad.getTitle() + "被创意按钮被点击");
                    webView.loadUrl("javascript:onTTInterADCreativeClick('" + escapeJsString(params) + "')");
                }
                dialog.dismiss();
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // An impression only notifies the page, and the dialog stays open.
                if (ad != null) {
                    LogUtils.debug(TAG, "广告" + ad.getTitle() + "展示");
                    webView.loadUrl("javascript:onTTInterADShow('" + escapeJsString(params) + "')");
                }
            }
        });
    }

    /**
     * The first image is requested twice. One request goes straight into imageView when the image
     * is valid, and the other goes into a target whose ready callback sets the drawable and opens
     * the dialog.
     */
    private void loadImage(final Activity activity, TTNativeAd ad) {
        if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                requestManager.load(image.getImageUrl()).into(imageView);
            }
        }

        // If there is no image list or the first image is null, the dialog is never shown.
        if (ad.getImageList() == null || ad.getImageList().isEmpty()) {
            return;
        }
        TTImage image = ad.getImageList().get(0);
        if (image == null) {
            return;
        }
        int width = image.getWidth();//gets image width
        String imagUrl = image.getImageUrl();
        requestManager.load(imagUrl).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable>
                    glideAnimation) {
                if (imageView != null) {
                    imageView.setImageDrawable(glideDrawable);
                    // The dialog opens only here, after the drawable is set, so the interstitial
                    // does not appear with an empty image view.
                    showDialog(activity);
                }
            }
        });
    }

    static String escapeJsString(String s) {
        if (s == null) {
            return "";
        }
        // The capacity leaves a little room for escapes, and each escape grows the output by five
        // characters.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reached only from the Glide ready callback in loadImage. A finishing activity gets no dialog
     * and no error.
     */
    private void showDialog(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }

        // Comparing loopers detects a call from a thread other than the main thread, which throws
        // before the dialog is shown.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("不能在子线程调用 TTInteractionAd.showInteractionAd");
        }

        dialog.show();
    }
}
