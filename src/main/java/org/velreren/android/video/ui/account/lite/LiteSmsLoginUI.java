/*
 * Builds the lite SMS login dialog: a phone-number form inherited from LiteVerifyPhoneUI, plus a
 * bottom bar of alternative sign-in entries (rl_one, rl_qq, more ways, one-tap mobile and
 * fingerprint). sendPingback binds the views and calls initLoginWays, which hides each entry whose
 * availability checks fail, wires clicks to onClick, and creates thirdpartyHost last. Submitting
 * first asks whether the number is registered, then requests an SMS code, showing a protocol
 * dialog first for unregistered numbers. The ThirdpartyListener callbacks handle third-party login
 * outcomes by showing toasts or dialogs, or by opening another account page and finishing the host
 * activity.
 */
package org.velreren.android.video.ui.account.lite;

import org.velreren.basecore.uiutils.UiDensityUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.bean.SnsLoginChecker;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi.ThirdpartyHost;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi.ThirdpartyListener;
import com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdpartyHostImpl;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.login.router.LoginRouter;
import org.velreren.basecore.widget.ToastUtils;

public class LiteSmsLoginUI extends LiteVerifyPhoneUI implements View.OnClickListener, ThirdpartyListener {
    /**
     * Used as the fragment-manager tag when show() adds the dialog.
     */
    public static final String TAG = "LiteSmsLoginUI";
    private RelativeLayout wxLayout;//微信登录
    private RelativeLayout qqLayout;//QQ登录
    private RelativeLayout moreLayout;//更多登录方式
    private LinearLayout bottomLayout;
    private RelativeLayout fingerLayout;//指纹登录
    private RelativeLayout mobileLoginLayout;//本机号码一键登录
    /**
     * Created at the end of initLoginWays; the rl_one and rl_qq click branches depend on it being
     * set by then.
     */
    private ThirdpartyHost thirdpartyHost;

    public static void show(FragmentActivity activity) {
        LiteSmsLoginUI dialog = new LiteSmsLoginUI();
        dialog.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    protected View inflateLayout() {
        // Inflated without a parent; the base dialog decides where the root view goes.
        return View.inflate(this.accountActivity, R.layout.psdk_lite_login_sms, null);
    }

    @Override
    protected void sendPingback() {
        // Binds the alternative-login views before initLoginWays runs, because that method reads
        // every one of these fields.
        TextView title = (TextView) this.rootView.findViewById(R.id.tv_title);
        String strTitle = PassportUtils.getStringExtra(this.accountActivity.getIntent(), "title");
        // The layout's own title text is kept unless the launching intent carries a non-empty
        // "title" extra.
        if (!TextUtils.isEmpty(strTitle)) {
            title.setText(strTitle);
        }
        this.wxLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_one);
        this.bottomLayout = (LinearLayout) this.rootView.findViewById(R.id.rl_lite_bottom);
        this.qqLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_qq);
        this.moreLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_two);
        this.mobileLoginLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_mobile_login);
        this.fingerLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_finger_login);
        TextView tvProtocol = (TextView) this.rootView.findViewById(R.id.psdk_tv_protocol);
        PassportHelper.setProtocolText(this.accountActivity, tvProtocol);

        initLoginWays();

        super.sendPingback();
    }

    private boolean canShowFingerLogin()
    {
        //开关是否打开
        boolean isFingerEnable = FingerLoginHelper.isFingerLoginEnabled();
        //本地是否存储了账号信息
        boolean isLastUserValibale = FingerLoginHelper.hasLastUser();
        //指纹是否可用
        boolean checkFingerVailable = FingerLoginHelper.isFingerAlreadyRegistered();

        // Fingerprint login is offered only when the switch is on, a last user is stored and a
        // fingerprint is registered; if any one is false, the entry is hidden.
        return isFingerEnable && isLastUserValibale && checkFingerVailable;
    }

    private void initLoginWays() {
        boolean isAddFinger = canShowFingerLogin();

        if (isAddFinger) {
            this.fingerLayout.setOnClickListener(this);
        } else {
            this.fingerLayout.setVisibility(View.GONE);
            // The divider is hidden with its entry so that no orphan separator is left in the bar.
            this.rootView.findViewById(R.id.divider_finger).setVisibility(View.GONE);
        }

        boolean hideMobileLogin;
        boolean hideWx;
        boolean hideQQ;
        // Used only to decide whether the rl_one entry is available.
        OtherWayView otherWay = new OtherWayView(this.accountActivity);
        if (!otherWay.isWxLoginAvailable(true)) {
            hideWx = true;
        } else {
            hideWx = false;
        }
        // QQ needs all three: QQ sign-in in this build, the SDK enabled in this client, and the QQ app
        // installed.
        if (SnsLoginChecker.isQqSdkSupported() && PassportManager.getClient().getAccountOps().isQQSdkEnabled()
                && PassportManager.getClient().getAccountOps().isQqSdkAvailable(this.accountActivity)) {
            hideQQ = false;
        } else {
            hideQQ = true;
        }
        // One-tap mobile login likewise needs all three: the SDK enabled, the login flow allowing
        // it, and availability on this device.
        if (PassportManager.getClient().getAccountOps().isMobileSdkEnabled() && LoginFlow.getInstance().isMobileLoginAllowed()
                && PassportManager.getClient().getAccountOps().isMobileLoginAvailable(this.accountActivity)) {
            hideMobileLogin = false;
        } else {
            hideMobileLogin = true;
        }

        if (hideWx) {
            this.wxLayout.setVisibility(View.GONE);
            this.rootView.findViewById(R.id.devide_wx).setVisibility(View.GONE);
        } else {
            // A last login type of 29 marks rl_one with a corner badge; onClick checks the same
            // value to pick the "rego" pingback seat.
            if (LoginPreferences.getLastLoginType() == 29) {
                addCornerIcon(this.wxLayout, R.id.img_one);
            }
            this.wxLayout.setOnClickListener(this);
        }

        if (hideQQ) {
            this.qqLayout.setVisibility(View.GONE);
            this.rootView.findViewById(R.id.devide_qq).setVisibility(View.GONE);
        } else {
            // Same badge rule as above for rl_qq, keyed on last login type 4.
            if (LoginPreferences.getLastLoginType() == 4) {
                addCornerIcon(this.qqLayout, R.id.img_qq);
            }
            this.qqLayout.setOnClickListener(this);
        }
        // The "more ways" entry has no availability check, so it is always shown and clickable.
        moreLayout.setOnClickListener(this);
        if (hideMobileLogin) {
            this.mobileLoginLayout.setVisibility(View.GONE);
            this.rootView.findViewById(R.id.devide_moile_login).setVisibility(View.GONE);
        } else {
            this.mobileLoginLayout.setOnClickListener(this);
        }
        this.bottomLayout.setVisibility(View.VISIBLE);
        // The dialog itself is passed as the host's listener, so third-party results come back to
        // the callbacks below.
        this.thirdpartyHost = new ThirdpartyHostImpl(this);

    }



    @Override
    protected void onSubmit() {
        checkPhoneRegistered();
    }

    private void checkPhoneRegistered() {
        // The number is read at submit time; areaCode comes from initRegion or a later region
        // change.
        phoneNumber = phoneEdit.getText().toString();
        // Starts the loading state; the unregistered and error paths end it with onFinish before
        // showing a dialog.
        onLoginStart();
        PassportApi.checkPhoneRegistered(areaCode, phoneNumber, new HttpCallback() {

            @Override
            public void onSuccess(Object result) {
                // The result is cast to Boolean and unboxed in the check below.
                onRegisterChecked((Boolean) result);
            }

            public void onRegisterChecked(Boolean alreadyRegister) {
                // Registered numbers get a code at once with the first flag false; new numbers
                // must accept the register protocol dialog, which then requests the code with the
                // first flag true.
                if (alreadyRegister) {
                    requestSmsCode(false, false);
                } else {
                    onFinish();
                    hideKeyboard(phoneEdit);
                    ConfirmDialog.showRegisterProtocolDialog(accountActivity, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            requestSmsCode(true, false);
                        }
                    });
                }
            }

            @Override
            public void onError(Object error) {
                onFinish();
                // A String error is the server's message and is shown in a dialog; anything else
                // is treated as a network failure and gets a generic toast.
                if (error instanceof String) {
                    ConfirmDialog.showDismissDialog((Activity) accountActivity, (String) error,
                            (DialogInterface.OnDismissListener) null);
                } else {
                    ToastUtils.showToastRes(accountActivity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * 添加角标
     *
     * @param parent 父布局
     * @param id     对应角标id
     */
    private void addCornerIcon(ViewGroup parent, int id) {
        // The badge is aligned to the left edge of the entry's icon and pushed 10 dp right. It is
        // added as the last child, so it draws above the icon. Both callers pass a RelativeLayout,
        // which these params require.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_LEFT, id);
        rlp.leftMargin = UiDensityUtils.dpToPx(10.0f);
        ImageView corner = new ImageView(this.accountActivity);
        corner.setLayoutParams(rlp);
        corner.setImageResource(R.drawable.psdk_other_way_corner);
        parent.addView(corner);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.rl_one == id) {
            // 微信登录
            if (LoginPreferences.getLastLoginType() == 29) {
                Pingback2.sendLitePageWithSeat("ol_rego_wx", getRpage());
            } else {
                Pingback2.sendLitePageWithSeat("ol_go_wx", getRpage());
            }
            // With no network the page stays open after a toast. Otherwise a pending login is
            // recorded, the host is attached and the activity finishes.
            if (PassportUtils.getNetworkInfo(this.accountActivity) == null) {
                PassportManager.getPreferenceStore().showToast(this.accountActivity, R.string.psdk_toast_account_vip_net_failure);
            } else {
                // This pending login is what the "more ways" branch later checks when choosing
                // between pages 24 and 30.
                LoginFlow.getInstance().setPendingLogin(LoginFlow.PendingLogin.create(1));
                this.thirdpartyHost.attach(this.accountActivity);
                this.accountActivity.finish();
            }
        } else if (R.id.rl_qq == id) {
            if (LoginPreferences.getLastLoginType() == 4) {
                Pingback2.sendLitePageWithSeat("ol_rego_qq", getRpage());
            } else {
                Pingback2.sendLitePageWithSeat("ol_go_qq", getRpage());
            }
            // Unlike rl_one, this path calls initialize instead of attach and leaves the activity
            // open.
            this.thirdpartyHost.initialize((Context) this.accountActivity);
        } else if (R.id.rl_two == id) {
            // 更多登录方式
            Pingback2.sendLitePageWithSeat("ol_go_more", getRpage());
            if (LoginFlow.getInstance().getPendingLogin() == null) {
                PassportHelper.startPhoneAccount(this.accountActivity, 24, false, -1);
            } else {
                PassportHelper.startPhoneAccount(this.accountActivity, 30, false, -1);
            }
            // The activity is finished after the phone-account page is started, so back navigation
            // does not return to this dialog.
            this.accountActivity.finish();
        }else if (R.id.rl_mobile_login == id){
            //本机号码一键登录
            LoginFlow.getInstance().setSourcePage(2);
            Pingback2.sendLitePageWithSeat("insert_qkln_btn", "insert_qkln");
            // Only this dialog is dismissed; the host activity stays open for LiteMobileLoginUI.
            LiteMobileLoginUI.show(accountActivity);
            this.dismiss();
        }else if (R.id.rl_finger_login == id){
            startFingerLogin();
        }
    }

    private void startFingerLogin() {
        // Fully qualified because the imported FingerLoginHelper is the SDK class with the same
        // simple name.
        org.velreren.android.video.ui.account.login.finger.FingerLoginHelper.startFingerLogin(accountActivity);
    }

	@Override
    protected void initRegion() {
        UserInfo userInfo = PassportManager.getCurrentUser();
        // Prefers the current user's stored area code and shows it as "+code"; an empty code falls
        // back to the base class default.
        if(!TextUtils.isEmpty(userInfo.getAreaCode())){
            this.areaCode = userInfo.getAreaCode();
            this.regionText.setText("+" + this.areaCode);
        }else{
            super.initRegion();
        }
    }

    @Override
    protected int getPageType() {
        return 4;
    }

    @Override
    public void onLoginStart() {
        super.onLoginStart();
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    @Override
    protected void onCloseRequested() {
        // Closing finishes the whole host activity, not just this dialog.
        finishActivity();
    }

    @Override
    public void onLoginType(int type) {
        // Shows the SNS-login failure toast, naming the login method from the type's title
        // resource.
        PassportManager.getPreferenceStore().showToast(this.accountActivity, this.accountActivity.getString(R.string.psdk_sns_login_fail, this.accountActivity.getString(PassportHelper.getLoginTitleResId(type))));
    }

    @Override
    public void onBindType(int type) {
        Pingback2.sendLitePage("3rdlgnok_wb_embed");
        // Records the type both as the current login type and as the last login way, then shows a
        // success toast and lets the app's fingerprint helper act on the finished login.
        LoginManager.getInstance().setLoginType(type);
        LoginPreferences.setLastLoginWay(String.valueOf(type));
        PassportManager.getPreferenceStore().showToast(this.accountActivity, this.accountActivity.getString(R.string.psdk_sns_login_success, this.accountActivity.getString(PassportHelper.getLoginTitleResId(type))));
        org.velreren.android.video.ui.account.login.finger.FingerLoginHelper.onLoginFinished((Activity) this.accountActivity);
    }

    @Override
    public void onCancel() {
        hideKeyboard(phoneEdit);
        new Bundle().putBoolean("isSetPrimaryDevice", false);
        // On cancel the user is sent to phone-account page 9 and this activity closes.
        PassportHelper.startPhoneAccount(this.accountActivity, 9, false, -1);
        this.accountActivity.finish();
    }

    @Override
    public void onLoginSuccess() {
        hideKeyboard(phoneEdit);
        // On success the user is sent to phone-account page 29, then the activity closes.
        PassportHelper.startPhoneAccount(this.accountActivity, 29, false, -1);
        this.accountActivity.finish();
    }

    @Override
    public void onMessage(String msg) {
        hideKeyboard(phoneEdit);
        // The rpage is passed so the error dialog can tag its pingbacks with "sms_login".
        ConfirmDialog.showErrorDialog(this.accountActivity, msg, null, getRpage());
    }

    @Override
    public void onLoginFailure() {
        hideKeyboard(phoneEdit);
        // These flags tell the next page that the login came from a third party and no phone is
        // bound yet, before LiteAccountActivity opens with page 16.
        LoginFlow.getInstance().setFromThirdparty(true);
        LoginFlow.getInstance().setPhoneBound(false);
        LiteAccountActivity.start(this.accountActivity, 16);
        this.accountActivity.finish();
    }

    @Override
    public void onPair(String code, String msg) {
        hideKeyboard(phoneEdit);
        // The activity finishes only when the OK dialog is dismissed, so the message stays
        // readable until then.
        ConfirmDialog.showOkDialogSilently(this.accountActivity, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LiteSmsLoginUI.this.accountActivity.finish();
            }
        });
    }

    @Override
    public void onBindPair(String token, String msg) {
        hideKeyboard(phoneEdit);
        // Accepting the protocol dialog closes this dialog and routes to SMS login through
        // LoginRouter; declining leaves the page as it is.
        ConfirmDialog.showRegisterProtocolDialog(this.accountActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiteSmsLoginUI.this.dismiss();
                LoginRouter.getInstance().goSmsLogin(LiteSmsLoginUI.this.accountActivity);
            }
        });
    }

    @Override
    protected String getRpage() {
        // The page identifier sent with the pingbacks in onClick and passed to the error dialog.
        return "sms_login";
    }

    @Override
    protected Fragment getFragment() {
        // Returns the dialog itself, which is itself a Fragment, to the base class.
        return this;
    }
}
