/*
 * Runs a QR-code login page: it requests a login token, shows it as a QR image, then polls the
 * server for the scan status and replaces the code on a timer. Both the polling and the
 * replacement timer run as delayed Runnables on one Handler. stopPolling clears that Handler and
 * nulls it, and every scheduling method skips its work while it is null, so a single null check
 * stops the whole cycle until showQrCode creates a new Handler. A successful status check returns
 * an auth cookie, which is exchanged for a login before the base class's multi-account check runs.
 * onResume starts the cycle and onPause stops it, while the scanned flag switches the visible
 * layout and the rpage sent with pingbacks.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.login.LoginState;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.PTextView;

public class LoginByQRCodeUI extends AbsMultiAccountUI implements View.OnClickListener {
    public static final String PAGE_TAG = "LoginByQRCodeUI";

    /**
     * Delay in milliseconds before each status check. A new check is posted only after the
     * previous response arrives with an error, so the real interval is 2 s plus the network round
     * trip.
     */
    private static final int POLLING_PERIOD = 2 * 1000; //每隔2s轮询一次
    /**
     * Posted once per shown code. Unless stopPolling clears the handler first, a new token is
     * requested 60 000 ms after showQrCode runs.
     */
    private static final int REFRESH_PERIOD = 60 * 1000; //60s 刷新一次二维码

    protected String loginKey;
    /**
     * Passed unchanged to requestQrToken with every token request; this class never assigns it.
     */
    protected String pendingAccount;
    private PDraweeView qrCodeView;
    private ImageView refreshView;
    private TextView tipView;
    private TextView helpView;
    private OtherWayView otherWayView;
    private PRelativeLayout qrLayout;
    private PLinearLayout scanSuccessLayout;
    private PTextView backToScanView;

    /**
     * Null means no polling or refresh is scheduled; only showQrCode creates it, and only
     * stopPolling clears it.
     */
    private Handler handler;

    /**
     * Set when a status check reports the scan code and cleared by the back-to-scan action; while
     * true, getRpage returns "qr_login_ok".
     */
    private boolean scanned = false;
    /**
     * True after a token request or image load fails; only then does tapping the QR image request
     * a new code.
     */
    private boolean qrExpired;
    private boolean firstShow = true;//是否第一次展示二维码，只发送一次pingback
    private boolean firstScan = true;//是否第一次扫码，只发送一次pingback

    @Override
    protected int getLayoutId() {
        // The current page is set here, before onViewCreated, because trackLaunch and
        // getRpage read it.
        LoginState.getInstance().setCurrentPage(PAGE_TAG);
        return AccountRes.Layout.psdk_login_qr;
    }

    /**
     * requestQrCode turns a value of 2 into auth 1 and any other value into 0, and it passes the
     * raw value to buildQrUrl.
     */
    protected int getAuthType() {
        return 0;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        initView();
        PassportManager.getClient().getPageLifecycle().onCreate(activity);
        // initView has already run, so the views exist before the lifecycle hook and
        // afterViewCreated are called.
        afterViewCreated();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume discards the old token and starts over, pairing with stopPolling in onPause
        // so nothing polls while the page is hidden.
        requestQrCode();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    public void initView() {
        TextView mProtocolTv = rootView.findViewById(AccountRes.Id.psdk_tv_protocol);
        PassportHelper.setProtocolText(activity, mProtocolTv);

        qrCodeView = rootView.findViewById(AccountRes.Id.iv_qrlogin);
        refreshView = rootView.findViewById(AccountRes.Id.iv_qrlogin_refresh);
        tipView = rootView.findViewById(AccountRes.Id.tv_qrlogin_tip);
        qrLayout = rootView.findViewById(AccountRes.Id.pr_qr);
        scanSuccessLayout = rootView.findViewById(AccountRes.Id.pl_qr_scan_success);
        backToScanView = rootView.findViewById(AccountRes.Id.tv_back_to_scan);
        backToScanView.setOnClickListener(this);

        //只有二维码请求或加载失败后才能手动刷新
        qrCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while a code is loading or showing do nothing, because requestQrCode clears
                // qrExpired first.
                if (qrExpired) {
                    Pingback2.sendClick("psprt_qrcodechg", getRpage());
                    requestQrCode();
                }
            }
        });

        // Help and other-way views are set up only when getPageTag is this class's tag. A
        // subclass returning another tag leaves otherWayView null, which the null checks below
        // allow.
        if (PAGE_TAG.equals(getPageTag())) {
            helpView = rootView.findViewById(AccountRes.Id.tv_help);
            if (PassportManager.getUiConfig().isHelpEnabled()) {
                helpView.setOnClickListener(this);
            } else {
                helpView.setVisibility(View.GONE);
            }
            otherWayView = rootView.findViewById(AccountRes.Id.other_way_view);
            otherWayView.setFragment(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountRes.Id.tv_help) {
            Pingback2.sendClick("psprt_help", getRpage());
            PassportManager.getClient().getPageRouter().openHelp(activity);
        } else if (id == AccountRes.Id.tv_back_to_scan) {
            Pingback2.sendClick("psprt_qragain", getRpage());
            // Resets scan state so the scan pingback can fire again and getRpage stops
            // reporting "qr_login_ok".
            scanned = false;
            // Reset so that the next detected scan sends its page pingback again.
            firstScan = true;
            LoginState.getInstance().setScanned(false);
            stopPolling();
            scanSuccessLayout.setVisibility(View.GONE);
            qrLayout.setVisibility(View.VISIBLE);
            requestQrCode();
        }
    }

    //刷新二维码
    private void startRefreshAnimation() {
        refreshView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(activity, AccountRes.Anim.psdk_phone_account_vcode_refresh_anim);
        refreshView.setAnimation(animation);
        refreshView.startAnimation(animation);
    }

    private void stopRefreshAnimation() {
        refreshView.clearAnimation();
        refreshView.setVisibility(View.GONE);
    }

    private void requestQrCode() {
        // Cleared first so that taps during loading are ignored until this request fails.
        qrExpired = false;
        // Cancels the poll and refresh still pending for the previous token, so the two tokens
        // never overlap.
        stopPolling();
        startRefreshAnimation();
        qrCodeView.setImageResource(AccountRes.Drawable.psdk_qrlogin_bg);
        // Hidden until showQrCode runs for the new image.
        tipView.setVisibility(View.INVISIBLE);
        // Example: a getAuthType of 2 gives auth 1; the base value 0 gives auth 0.
        int auth = getAuthType() == 2 ? 1 : 0;
        PassportApi.requestQrToken(auth, pendingAccount, new HttpCallback() {
            @Override
            public void onSuccess(Object data) {
                // The success payload is cast to String and used as the token.
                onTokenReceived((String) data);
            }

            public void onTokenReceived(final String token) {
                // Responses can arrive after the fragment is detached, and this check keeps them
                // from touching views or the activity.
                if (isAdded()) {
                    qrCodeView.loadImage(PassportSession.buildQrUrl("240", token, getAuthType()),
                            new BaseControllerListener() {
                                @Override
                                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                    if (isAdded()) {
                                        // Polling starts only after the image is actually
                                        // displayed, so the server is never polled for a code the
                                        // user cannot see.
                                        stopRefreshAnimation();
                                        showQrCode(token);
                                        // Sends the psprt_qrcode pingback once per fragment
                                        // instance, not on every 60 s refresh.
                                        if (firstShow) {
                                            Pingback2.sendClick("psprt_qrcode", getRpage());
                                            firstShow = false;
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(String id, Throwable throwable) {
                                    // Set before the isAdded check, so a later tap can still retry
                                    // even if the failure arrived while detached.
                                    qrExpired = true;
                                    if (isAdded()) {
                                        qrCodeView.setImageResource(AccountRes.Drawable.psdk_qrlogin_bg);
                                        stopRefreshAnimation();
                                        LogBuffer.getInstance().append(throwable != null ? throwable.toString() : "nul");
                                    }
                                }
                            });
                }
            }

            @Override
            public void onError(Object data) {
                qrExpired = true;
                if (isAdded()) {
                    qrCodeView.setImageResource(AccountRes.Drawable.psdk_qrlogin_bg);
                    stopRefreshAnimation();
                    // A String error is shown as its message in a dialog. A null or non-String
                    // error counts as a network failure and gets a timeout pingback and a toast.
                    if (data != null && data instanceof String) {
                        ConfirmDialog.showErrorDialog(activity, (String) data, null, "");
                    } else {
                        Pingback2.sendClick("psprt_timeout", getRpage());
                        PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                    }
                }
            }
        });
    }

    //成功拿到二维码后需要轮询请求接口查询扫码状态，定时刷新二维码
    private void showQrCode(final String token) {
        tipView.setVisibility(View.VISIBLE);
        // requestQrCode has already nulled the old handler, so this new one carries only work for
        // the current token.
        handler = new Handler();
        scheduleQrRefresh();
        startPolling(token);
    }

    private void scheduleQrRefresh() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Pingback2.sendClick("psprt_qrcodechg", getRpage());
                    // requestQrCode's own stopPolling cancels any pending poll for the old token
                    // before a new one is fetched.
                    requestQrCode();
                }
            }, REFRESH_PERIOD);
        }
    }

    private void startPolling(final String token) {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The token captured by the Runnable is checked even if a newer code replaced
                    // it meanwhile; the handler null check inside startPolling keeps that loop
                    // from continuing.
                    PassportApi.checkQrStatus(token, new HttpCallback() {
                        @Override
                        public void onSuccess(Object data) {
                            onCookieReceived((String) data);
                        }

                        public void onCookieReceived(String authcookie) {
                            // Clears the pending refresh too, so the code is not replaced while
                            // the cookie login runs.
                            stopPolling();
                            if (isAdded()) {
                                loginWithCookie(authcookie);
                            }
                        }

                        @Override
                        public void onError(Object data) {
                            if (isAdded()) {
                                // 检查是否扫码
                                if (data != null && data instanceof String && "P01006".equals(data)) {
                                    qrLayout.setVisibility(View.GONE);
                                    scanSuccessLayout.setVisibility(View.VISIBLE);
                                    scanned = true;
                                    if (firstScan) {
                                        firstScan = false;
                                        // scanned was just set, so this page pingback reports
                                        // "qr_login_ok".
                                        Pingback2.sendPage(getRpage());
                                    }
                                    LoginState.getInstance().setScanned(true);
                                }
                                // Any error, scan code or not, schedules the next check while
                                // attached. Once detached, the loop ends here.
                                startPolling(token);
                            }
                        }

                    });
                }
            }, POLLING_PERIOD);
        }
    }

    private void stopPolling() {
        if (handler != null) {
            // A null token removes every pending Runnable, both the poll and the refresh.
            handler.removeCallbacksAndMessages(null);
            // After nulling, a check already in flight cannot reschedule, because startPolling
            // finds no handler.
            handler = null;
        }
    }

    //登录：后台通过cookie接口登录
    private void loginWithCookie(String authcookie) {
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_login));
        PassportManager.loginByAuthCookie(authcookie, new AuthCallback() {
            @Override
            public void onSuccess() {
                // Runs even when detached, so the login way is recorded whenever the cookie login
                // succeeds.
                LoginPreferences.setLastLoginWay(getPageTag());
                if (isAdded()) {
                    activity.dismissLoading();
                    // The current page "al_hriskqr" takes priority; otherwise the pingback follows
                    // getPageTag, which here is PAGE_TAG, so "mbaqrlgnok" is sent.
                    if ("al_hriskqr".equals(LoginState.getInstance().getCurrentPage())) {
                        Pingback2.sendPage("al_hriskqr_lgnok");
                    } else if (PAGE_TAG.equals(getPageTag())){
                        Pingback2.sendPage("mbaqrlgnok");
                    }else if ("PhoneVerifyQRCodeUI".equals(getPageTag())){
                        Pingback2.sendPage("psprt_xsbqrok");
                    }
                    startMultiAccountCheck();
                }
            }

            @Override
            public void onFailed(String code, String failMsg) {
                if (isAdded()) {
                    activity.dismissLoading();
                    // The failure code is sent as the click payload, with the rpage as its block
                    // name.
                    Pingback2.sendClick(getRpage(), new String[]{code});
                    ConfirmDialog.showErrorDialog(activity, failMsg, code, getRpage());
                }
            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    activity.dismissLoading();
                    Pingback2.sendClick("psprt_timeout", getRpage());
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    @Override
    protected void continueLogin() {
        // A missing extra defaults to 1. Only 0 opens the UNDERLOGIN page; every other value goes
        // to FingerLoginHelper.
        int actionId = activity.getIntent().getIntExtra("actionid", 1);
        if (actionId == 0) {
            activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.onLoginFinished((Activity) activity);
        }
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        return scanned ? "qr_login_ok" : LoginState.getInstance().getCurrentPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This stays null when getPageTag is not PAGE_TAG, because initView then never looks it
        // up.
        if (otherWayView != null) {
            otherWayView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.cancelPendingCallbacks();
        }
    }
}
