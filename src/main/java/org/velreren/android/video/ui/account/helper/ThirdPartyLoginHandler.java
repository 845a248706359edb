/*
 * Runs a third-party OAuth login through XiaomiOAuthorize, then signs the user in with the
 * resulting open id and routes to whichever page the login result calls for. startLogin gets an
 * access token on a worker thread and posts it to this Handler. handleMessage passes the token to
 * fetchOpenId, which requests the open id asynchronously and then calls
 * ThirdpartyRequests.loginByOpenId. Each branch opens a page through InterflowActivity.openPage or
 * through the A_BaseUIPageActivity navigator, depending on the host type. After a plain success,
 * checkAccount may load other accounts through a MultiAccountPresenter, whose results arrive in
 * onAccountsLoaded and onError.
 */
package org.velreren.android.video.ui.account.helper;

import com.iqiyi.passportsdk.login.LoginState;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyRequests;
import com.iqiyi.passportsdk.thirdparty.sns.XiaomiOpenIdTask;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import java.lang.ref.WeakReference;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.MultiAccountDialog;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;

public class ThirdPartyLoginHandler extends Handler implements MultiAccountContract.View2{
    /**
     * Kept so onError can dismiss the dialog shown by onAccountsLoaded.
     */
    private MultiAccountDialog multiAccountDialog;
    /**
     * Held weakly, so get() returns null once the activity has been collected; fetchOpenId checks
     * for that.
     */
    private WeakReference<AccountBaseActivity> activityRef;
    /**
     * Set by checkAccount, then used by the dialog and by onError for the cookie exchange.
     */
    private MultiAccountContract.Presenter presenter;

    /**
     * Message codes posted by the worker thread in startLogin and read by handleMessage.
     */
    public final static int MSG_SUCCESS = 0x7b;
    public final static int MSG_FAIL = 0x141;
    // Xiaomi open platform app id
    private final Long appId = 0L;
    /**
     * Redirect URL sent with the app id when authorization starts.
     */
    private final String callbackUrl = "http://passport.platform.example/apis/thirdparty/callback.action";

    /**
     * The implicit no-argument Handler constructor binds to the calling thread's Looper, so
     * handleMessage runs on the thread that creates this object.
     */
    public ThirdPartyLoginHandler(AccountBaseActivity mActivity) {
        activityRef = new WeakReference<>(mActivity);
    }

    /**
     * Handles the result of the Xiaomi authorization: on success the access token
     * is used to request the open id, on failure a toast is shown.
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SUCCESS:
                // msg.obj carries the access token attached by obtainMessage in startLogin. The
                // activity reference may already be cleared here.
                fetchOpenId(activityRef.get(), (String) msg.obj);
                break;
            case MSG_FAIL:
                // The toast uses the application context, so it does not depend on the weakly held
                // activity.
                PassportManager.getPreferenceStore().showToast(PassportManager.getApplicationContext(), "登录授权失败");
                break;
            default:
                break;
        }
    }

    /**
     * The activity passed here only starts authorization; everything after it uses the activity
     * given to the constructor.
     */
    public void startLogin(AccountBaseActivity mActivity) {
        // The future is created on the calling thread, and its result is read on the worker thread
        // below.
        final XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthorize().setAppId(appId)
                .setRedirectUrl(callbackUrl).startGetAccessToken(mActivity);
        // getResult blocks until the user has answered, so it waits off the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XiaomiOAuthResults results = future.getResult();
                    // An error result and a thrown exception both post MSG_FAIL; only a token
                    // reaches fetchOpenId.
                    if (results.hasError()) {
                        sendEmptyMessage(MSG_FAIL);
                    } else {
                        // obtainMessage attaches the token as obj, so handleMessage can read it on
                        // the handler's thread.
                        obtainMessage(MSG_SUCCESS, results.getAccessToken()).sendToTarget();
                    }
                } catch (Exception e) {
                    sendEmptyMessage(MSG_FAIL);
                }
            }
        }).start();
    }

    private void fetchOpenId(final AccountBaseActivity mActivity, final String accessToken) {
        // A cleared reference or an empty token ends the flow silently, before any loading
        // indicator is shown.
        if (mActivity == null || TextUtils.isEmpty(accessToken)) {
            return;
        }

        // At most one of iActivity and bActivity is set. Later branches choose by instanceof and
        // use the matching one.
        final InterflowActivity iActivity;
        if (mActivity instanceof InterflowActivity){
            iActivity = (InterflowActivity)mActivity;
        } else{
            iActivity = null;
        }
        final A_BaseUIPageActivity bActivity;
        if (mActivity instanceof A_BaseUIPageActivity){
            bActivity = (A_BaseUIPageActivity)mActivity;
        } else{
            bActivity = null;
        }

        final XiaomiOpenIdTask ifaceXiaomi = new XiaomiOpenIdTask();
        // The loading indicator stays visible until one of the callbacks below dismisses it.
        mActivity.showLoading(mActivity.getString(AccountRes.String.psdk_loading_login));
        //Request Open ID
        HttpRequest2<String> request = HttpRequest2.create(String.class)
                .setParser(ifaceXiaomi)
                .setUrl(ifaceXiaomi.buildOpenIdUrl(Long.toString(appId), accessToken))
                .setMethod(0)
                .enableAsync()
                .setCallback(
                        new HttpCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                // The value comes from the XiaomiOpenIdTask parser set on the
                                // request. A null open id is treated as a failed login.
                                String openID = (String) o;
                                onOpenIdReceived(openID);
                            }

                            public void onOpenIdReceived(String openID) {
                                if (openID != null) {
                                    // The access token is sent together with the open id. Every
                                    // callback except onStart dismisses the loading indicator
                                    // before acting.
                                    ThirdpartyRequests.loginByOpenId(openID, accessToken, new ThirdpartyLoginCallback() {
                                        @Override
                                        public void onStart() {

                                        }

                                        @Override
                                        @SuppressLint("StringFormatInvalid")
                                        public void onSuccess() {
                                            // The same login type value is stored as the last
                                            // login way, in string form.
                                            LoginManager.getInstance().setLoginType(30);
                                            LoginPreferences.setLastLoginWay(String.valueOf(30));
                                            // A page event is recorded before the loading
                                            // indicator is dismissed and the success toast is
                                            // shown.
                                            Pingback2.sendPage("mba3rdlgnok_xm");
                                            mActivity.dismissLoading();
                                            PassportManager.getPreferenceStore().showToast(mActivity, mActivity.getString(AccountRes.String.psdk_sns_login_success, mActivity.getString(AccountRes.String.psdk_sns_title_xiaomi)));
                                            // When the account state is not 1 and
                                            // PassportHelper.shouldBindPhone() returns true, the user
                                            // is routed to the bind phone page with the stack
                                            // cleared; otherwise the multi-account check runs.
                                            if (PassportSession.getPhoneBindState() != 1 && PassportHelper.shouldBindPhone()) {
                                                if (mActivity instanceof InterflowActivity){
                                                    iActivity.openPage(3, null);
                                                } else {
                                                    bActivity.startPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
                                                }

                                            } else {
                                                checkAccount();
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            showLoginFailure();
                                        }

                                        @Override
                                        public void onNeedVerify() {
                                            mActivity.dismissLoading();
                                            Bundle bundle = new Bundle();
                                            // Both device-verification routes pass
                                            // isSetPrimaryDevice false to the page they open. On
                                            // the navigator path, showPage stores the bundle as
                                            // extra data.
                                            bundle.putBoolean("isSetPrimaryDevice", false);
                                            if (mActivity instanceof InterflowActivity){
                                                iActivity.openPage(9, bundle);
                                            } else {
                                                bActivity.showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bundle);
                                            }
                                        }

                                        @Override
                                        public void onNeedBind() {
                                            mActivity.dismissLoading();
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("isSetPrimaryDevice", false);
                                            if (mActivity instanceof InterflowActivity){
                                                iActivity.openPage(29, bundle);
                                            } else {
                                                bActivity.showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal(), bundle);
                                            }
                                        }

                                        @Override
                                        public void onToast(String msg) {
                                            mActivity.dismissLoading();
                                            // The server's message is shown in a confirmation
                                            // dialog rather than a toast.
                                            ConfirmDialog.showQrLoginConfirmDialog(mActivity, msg, "accguard_unprodevlogin");
                                        }

                                        @Override
                                        public void onNeedRegister() {
                                            mActivity.dismissLoading();
                                            // Marks the flow as registration rather than binding
                                            // before opening the phone verification entry page.
                                            LoginState.getInstance().setRegisterRequired(true);
                                            LoginState.getInstance().setBindRequired(false);
                                            if (mActivity instanceof InterflowActivity){
                                                iActivity.openPage(16, null);
                                            } else {
                                                // goToPage passes no bundle, so the page sees
                                                // whatever extra data was stored earlier.
                                                bActivity.goToPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
                                            }
                                        }

                                        @Override
                                        public void onCodeError(String code, String msg) {
                                            mActivity.dismissLoading();
                                            // The code is ignored, and the message is shown in an
                                            // OK dialog.
                                            ConfirmDialog.showOkDialogSilently(mActivity, msg, null);
                                        }

                                        @Override
                                        public void onCodeFailure(String code, String msg) {
                                            mActivity.dismissLoading();
                                            ConfirmDialog.showDismissDialog(mActivity, null, null);
                                        }
                                    });
                                } else {
                                    showLoginFailure();
                                }
                            }

                            // Used by onFailure, by a null open id and by onError. The toast uses
                            // the application context rather than the activity.
                            final void showLoginFailure() {
                                mActivity.dismissLoading();
                                PassportManager.getPreferenceStore().showToast(PassportManager.getApplicationContext(), "登录失败，请重试");
                            }

                            @Override
                            public void onError(Object o) {
                                // A request error ends with the same failure toast as a refused
                                // login, then the failure is logged.
                                showLoginFailure();
                                LogBuffer.log("XiaoMi", "get xiaomi openID  onNetWorkException");
                            }
                        });
        // The request is sent asynchronously, so fetchOpenId returns at once and the callbacks run
        // later.
        PassportManager.getHttpProxy().send(request);
    }

    @Override
    public void onAccountsLoaded(MultiAccountResult multiAccountResult) {
        // Dismisses the loading indicator shown by checkAccount, whatever the outcome.
        activityRef.get().dismissLoading();
        // A missing or unsuccessful result skips the dialog and continues as if there were no
        // other accounts.
        if (multiAccountResult == null || !multiAccountResult.success) {
            navigateToNextPage();
            return;
        }

        multiAccountDialog = new MultiAccountDialog();
        // Dismissing the dialog continues the normal post-login navigation.
        multiAccountDialog.setDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToNextPage();
            }
        });

        // The dialog gets the same presenter, whose view is this handler, so its later results
        // come back to onAccountsLoaded and onError.
        multiAccountDialog.setData(presenter, multiAccountResult, activityRef.get());
        multiAccountDialog.show(activityRef.get().getSupportFragmentManager(), "multiAccount");
    }

    @Override
    public void onError(final String code, final String msg, final String authCookie) {
        final AccountBaseActivity activity = activityRef.get();
        multiAccountDialog.dismiss();

        // An auth cookie takes precedence over the error code. On a successful exchange, the
        // activity finishes with a toast naming the selected account, or an empty name when none
        // is selected.
        if (authCookie != null) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
            presenter.exchangeAuthCookie(authCookie, new AuthCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoading();
                    MultiAccountResult.Account account = LoginFlow.getInstance().getSelectedAccount();
                    String loginTip = String.format(activity.getString(AccountRes.String.psdk_use_account_login), account != null ? account.name : "");
                    PassportManager.getPreferenceStore().showToast(activity, loginTip);
                    activity.finish();
                }

                @Override
                public void onFailed(String code, String failMsg) {
                    activity.dismissLoading();
                    ConfirmDialog.showErrorDialog(activity, null, null, "");
                }

                @Override
                public void onCancel() {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            });
        } else if ("P00606".equals(code)) {
            // For code P00606, the verification type is set to 4. The selected account's phone, or
            // an empty string, goes to the phone verification entry page, which opens with the
            // stack cleared.
            MdeviceSession.getInstance().setVerifyType(4);

            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", LoginFlow.getInstance().getSelectedAccount() != null ?
                    LoginFlow.getInstance().getSelectedAccount().phone: "");
            if (activity instanceof InterflowActivity){
                ((InterflowActivity)activity).openPage(16, bundle);
            } else {
                A_BaseUIPageActivity bActivity = (A_BaseUIPageActivity)activity;
                bActivity.startPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), true, bundle);
            }
        } else if (msg != null) {
            // A message is shown with its code in an error dialog. With no cookie, no known code
            // and no message, a network-failure toast is shown instead.
            ConfirmDialog.showErrorDialog(activity, msg, code, "");
        } else {
            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
        }
    }

    /**
     * Skips the multi-account lookup when not logged in or when the multi-account check is off.
     * The presenter is created here and again on each call, and onError uses it later.
     */
    protected void checkAccount() {
        if (!PassportManager.isLogin() || !PassportManager.getUiConfig().isMultiAccountSupported() || PassportManager.getUiConfig().isMultiAccountDisabled()) {
            navigateToNextPage();
            return;
        }
        activityRef.get().showLoading(activityRef.get().getString(AccountRes.String.psdk_loading_wait));
        presenter = new MultiAccountPresenter(this);
        // Results arrive through this handler's View2 methods, and onAccountsLoaded dismisses the
        // loading indicator.
        presenter.loadAccounts();
    }

    private void navigateToNextPage() {
        // Login action 0 returns to the under-login page; any other action ends the activity.
        if (LoginFlow.getInstance().getLoginAction() == 0) {
            if (activityRef.get() instanceof InterflowActivity){
                ((InterflowActivity)activityRef.get()).openPage(0, null);
            } else {
                A_BaseUIPageActivity bActivity = (A_BaseUIPageActivity)activityRef.get();
                bActivity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
            }


        } else {
            activityRef.get().finish();
        }
    }
}
