/*
 * Requests interstitial ads for a page in a WebView and shows them either full screen or as a
 * popup window, reporting each ad event to a named JavaScript function in that page. Both show
 * methods check the JSON params on the calling thread. Then, on the UI thread, they get the held
 * InterstitialAD from obtainInterstitialAD, attach a listener for this request, start the load and
 * hide the soft keyboard. The ad is displayed only from the listener's onADReceive, so display
 * comes after a successful load. One ad object and its posid are kept in the singleton and reused
 * while the posid stays the same, and closePopup acts on that object.
 */
package com.selnorio.micro.client.h5game.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.iqiyi.falcon.webkit.WebView;
import com.selnorio.micro.client.h5game.utils.LogUtils;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import org.json.JSONException;
import org.json.JSONObject;

// 插屏广告
public class InterstitialAdUtils {

    private static final String TAG = "InterstitialAdUtils";

    /**
     * Created on the first getInstance call; posId and interstitialAD are shared by both show
     * methods and closePopup.
     */
    private static InterstitialAdUtils instance = null;
    /**
     * Posid the held interstitialAD was created for; it is set before the ad is created, so it is
     * non-null whenever the ad is.
     */
    private String posId;
    private InterstitialAD interstitialAD;

    public static InterstitialAdUtils getInstance() {
        if (instance == null)
            instance = new InterstitialAdUtils();

        return instance;
    }

    private InterstitialAdUtils() {

    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    // 开屏插屏广告
    public void showInterstitial(final Activity activity, final WebView webView, final String params) {
        // Null or empty params only produce onParamsError; nothing is created or loaded.
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl("javascript:onParamsError(\'params is null!\')");
            return;
        }

        try {
            // Parsing happens before the switch to the UI thread, so bad JSON is caught below and
            // only logged, with no page callback.
            final JSONObject paramObj = new JSONObject(params);
            // A missing posid reads as "" from optString and takes the same path as a blank one.
            final String posId = paramObj.optString("posid");
            if (TextUtils.isEmpty(posId)) {
                webView.loadUrl("javascript:onParamsError(\'posid is null!\')");
                return;
            }

            // runOnUiThread runs the block at once when already on the UI thread, and otherwise
            // queues it there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Returns the held ad for an equal posid, or destroys it and creates a new
                    // one. The listener attached next carries this call's params, so its events
                    // report this request.
                    InterstitialAD iad = obtainInterstitialAD(activity, posId);
                    iad.setADListener(new AbstractInterstitialADListener() {

                        @Override
                        public void onNoAD(AdError adError) {
                            // On failure the error text is stored under "adError" in the parsed
                            // params, and the full JSON goes to onNoInterAD.
                            LogUtils.error(TAG, String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                    adError.getErrorCode(), adError.getErrorMsg()));
                            try {
                                paramObj.put("adError", adError.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            webView.loadUrl("javascript:onNoInterAD(" + toJsStringLiteral(paramObj.toString()) + ")");
                        }

                        @Override
                        public void onADReceive() {
                            LogUtils.debug(TAG, "showAD, onADReceive");
                            // Shows the ad held in the shared field, which is the one obtained
                            // above when no other request has run since; the page hears
                            // onInterADReceiv after show is called.
                            interstitialAD.show();
                            webView.loadUrl("javascript:onInterADReceiv(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADOpened() {
                            LogUtils.debug(TAG, "showAD, onADOpened");
                            webView.loadUrl("javascript:onInterADOpened(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADExposure() {
                            LogUtils.debug(TAG, "showAD, onADExposure");
                            webView.loadUrl("javascript:onInterADExposure(" + toJsStringLiteral(params) + ")");

                        }

                        @Override
                        public void onADClicked() {
                            LogUtils.debug(TAG, "showAD, onADClicked");
                            webView.loadUrl("javascript:onInterADClicked(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADLeftApplication() {
                            LogUtils.debug(TAG, "showAD, onADLeftApplication");
                            webView.loadUrl("javascript:onInterADLeftApplication(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADClosed() {
                            LogUtils.debug(TAG, "showAD, onADClosed");
                            webView.loadUrl("javascript:onInterADClosed(" + toJsStringLiteral(params) + ")");
                        }
                    });

                    // Nothing is displayed here; display waits for onADReceive. The keyboard is
                    // hidden right after the load starts.
                    iad.loadAD();
                    KeyboardUtils.hideKeyboard(activity);
                }
            });
        } catch (JSONException e) {
            LogUtils.error(TAG, "showAD, JSONException e = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Follows the same flow as showInterstitial, but the received ad is shown as a popup window,
     * every page callback uses the onInterPop names, and a failed load is logged at debug level.
     */
    public void showInterstitialAsPopup(final Activity activity, final WebView webView, final String params) {
        if (TextUtils.isEmpty(params)) {
            webView.loadUrl("javascript:onParamsError(\'params is null!\')");
            return;
        }

        try {
            final JSONObject paramObj = new JSONObject(params);
            final String posId = paramObj.optString("posid");
            if (TextUtils.isEmpty(posId)) {
                webView.loadUrl("javascript:onParamsError(\'posid is null!\')");
                return;
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InterstitialAD iad = obtainInterstitialAD(activity, posId);
                    iad.setADListener(new AbstractInterstitialADListener() {

                        @Override
                        public void onNoAD(AdError adError) {
                            LogUtils.debug(TAG, String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                    adError.getErrorCode(), adError.getErrorMsg()));
                            try {
                                paramObj.put("adError", adError.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            webView.loadUrl("javascript:onNoInterPopAD(" + toJsStringLiteral(paramObj.toString()) + ")");
                        }

                        @Override
                        public void onADReceive() {
                            // The popup is opened through the shared field, and closePopup later
                            // closes it on the same object.
                            interstitialAD.showAsPopupWindow();
                            LogUtils.debug(TAG, "showAsPopup, onADReceive");
                            webView.loadUrl("javascript:onInterPopADReceiv(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADOpened() {
                            LogUtils.debug(TAG, "showAsPopup, onADOpened");
                            webView.loadUrl("javascript:onInterPopADOpened(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADExposure() {
                            LogUtils.debug(TAG, "showAsPopup, onADExposure");
                            webView.loadUrl("javascript:onInterPopADExposure(" + toJsStringLiteral(params) + ")");

                        }

                        @Override
                        public void onADClicked() {
                            LogUtils.debug(TAG, "showAsPopup, onADClicked");
                            webView.loadUrl("javascript:onInterPopADClicked(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADLeftApplication() {
                            LogUtils.debug(TAG, "showAsPopup, onADLeftApplication");
                            webView.loadUrl("javascript:onInterPopADLeftApplication(" + toJsStringLiteral(params) + ")");
                        }

                        @Override
                        public void onADClosed() {
                            LogUtils.debug(TAG, "showAsPopup, onADClosed");
                            webView.loadUrl("javascript:onInterPopADClosed(" + toJsStringLiteral(params) + ")");
                        }
                    });

                    iad.loadAD();
                    KeyboardUtils.hideKeyboard(activity);
                }
            });
        } catch (JSONException e) {
            LogUtils.error(TAG, "showAsPopup, JSONException e = " + e);
            e.printStackTrace();
        }
    }

    // 关闭弹窗广告
    public void closePopup() {
        // Does nothing before any ad has been obtained; otherwise it closes the popup window of
        // the held ad.
        if (interstitialAD != null)
            interstitialAD.closePopupWindow();
    }

    /**
     * this.posId is read only when an ad exists, and it is always set before an ad is created, so
     * the equals call never sees a null field.
     */
    private InterstitialAD obtainInterstitialAD(Activity activity, String posId) {
        if ((interstitialAD != null) && (this.posId.equals(posId))) {
            return interstitialAD;
        }

        // Recorded first so a later call with an equal posid matches the ad created below.
        this.posId = posId;
        if (interstitialAD != null) {
            // The previous ad's popup is closed and the ad destroyed before a new one is made for
            // a different posid, so only one ad object is kept.
            interstitialAD.closePopupWindow();
            interstitialAD.destroy();
            interstitialAD = null;
        }

        if (interstitialAD == null) {
            interstitialAD = new InterstitialAD(activity, "YOUR_GDT_APP_ID", posId);
        }
        return interstitialAD;
    }

}
