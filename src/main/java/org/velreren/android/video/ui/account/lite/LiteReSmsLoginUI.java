/*
 * Shows a bottom-sheet dialog that lets the current user sign in again by SMS, to the phone number
 * held by the session. onCreateDialog inflates and wires the layout, fills phoneNumber, areaCode
 * and isFromFinger through initAccountInfo, and may start fingerprint login. The submit tap runs
 * updateCoverState, which shows loading and asks RegisterManager to send a code; smsCallback then
 * handles the result. On success it opens LiteSmsVerifyUI. On a slide challenge it opens a captcha
 * page, whose result comes back through onActivityResult and resends the code with the token.
 * phoneNumber and areaCode are read by every send request and every bundle or intent passed on, so
 * initAccountInfo must run before any submit.
 */
package org.velreren.android.video.ui.account.lite;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RegisterView;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class LiteReSmsLoginUI extends LiteBaseFragment implements View.OnClickListener {

    public static final String TAG = "LiteReSmsLoginUI";
    public static final String KEY_CHECK_FINGER = "key_check_finger";

    /**
     * Request code for the captcha page; onActivityResult acts only on results that carry it.
     */
    private static final int SLIDE_REQUET_CODE = 2501;

    protected View rootView;
    protected TextView reloginNameView;
    protected View submitView;
    protected String phoneNumber;
    protected String areaCode;
    /**
     * Set only in onActivityResult, and left null when the captcha result has no data.
     */
    private String captchaToken;
    private boolean isFromFinger;


    /**
     * Shows the dialog with no arguments, so isFromFinger stays false.
     */
    public static void show(FragmentActivity fragmentActivity) {
        new LiteReSmsLoginUI().show(fragmentActivity.getSupportFragmentManager(), TAG);
    }

    /**
     * A bundle whose int "KEY_FINGER_FROM" is 30002 makes initAccountInfo set isFromFinger.
     */
    public static void showWithArguments(FragmentActivity fragmentActivity, Bundle bundle) {
        LiteReSmsLoginUI fragment = new LiteReSmsLoginUI();
        fragment.setArguments(bundle);
        fragment.show(fragmentActivity.getSupportFragmentManager(), TAG);
    }

    /**
     * 子界面重写覆盖
     */
    protected View createContentView() {
        // Any replacement layout must contain psdk_tv_protocol, tv_title, rl_submit,
        // tv_relogin_name and iv_close, because onCreateDialog uses those lookups with no null
        // checks.
        return View.inflate(accountActivity, AccountRes.Layout.psdk_lite_login_resms, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = createContentView();

        final TextView mProtocolTv = (TextView) rootView.findViewById(AccountRes.Id.psdk_tv_protocol);
        PassportHelper.setProtocolText(accountActivity, mProtocolTv);

        bindChangeAccountView(rootView, getRpage());
        final TextView mTitleTex = (TextView) rootView.findViewById(AccountRes.Id.tv_title);
        // The layout's own title is replaced only when the host activity's intent carries a
        // non-empty "title" extra.
        String title = PassportUtils.getStringExtra(accountActivity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            mTitleTex.setText(title);
        }
        submitView = rootView.findViewById(AccountRes.Id.rl_submit);
        reloginNameView = (TextView) rootView.findViewById(AccountRes.Id.tv_relogin_name);

        submitView.setOnClickListener(this);
        rootView.findViewById(AccountRes.Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pingback2.sendLiteClick("psprt_close", getRpage());
                accountActivity.finish();
            }
        });

        // Must run before showFingerprintLogin below, since it sets isFromFinger from the
        // arguments.
        initAccountInfo();

        Pingback2.sendLitePage(getRpage());
        ThemeHelper.applyTheme(rootView);

        // When the fragment was opened from the fingerprint path, fingerprint login starts for the
        // restored phone number. Otherwise it starts only when the last user has it on, as on the
        // full-screen re-login page.
        showFingerprintLogin(accountActivity, isFromFinger);

        return createBottomDialog(rootView);
    }

    @Override
    public void showFingerprintLogin(AccountBaseActivity accountBaseActivity, boolean checkedFinger) {
        if (checkedFinger) {
            FingerLoginHelper.startFingerLogin(accountBaseActivity);
        } else {
            FingerLoginHelper.checkFingerLogin(accountActivity, true);
        }
    }

    /**
     * Each branch calls onFinish first, so the loading shown by onLoginStart in updateCoverState
     * is dismissed whatever the outcome.
     */
    private RegisterView smsCallback = new RegisterView() {
        @Override
        public void onSuccess() {
            // The code was sent. A bundle with page type 4 is passed to the verify screen, and then
            // this dialog closes.
            onFinish();
            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_phone_email_register_vcodesuccess);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber", phoneNumber);
            bundle.putString("areaCode", areaCode);
            bundle.putInt("page_action_vcode", getPageType());
            LoginFlow.getInstance().setLoginFlag(false);
            // The verify dialog goes on the activity's fragment manager and is shown before this
            // dialog dismisses itself.
            LiteSmsVerifyUI.show(accountActivity.getSupportFragmentManager(), "LiteSmsVerifyUI", bundle);
            dismiss();
        }

        @Override
        public void onFailed(String qyPingbackQpage, String defaultMessage) {
            // The qpage value supplied with the failure is sent as the click block for this page.
            Pingback2.sendLiteClick(getRpage(), new String[]{qyPingbackQpage});
            onFinish();
            PassportManager.getPreferenceStore().showToast(accountActivity, defaultMessage);
        }

        @Override
        public void onNetworkError() {
            onFinish();
            Pingback2.sendLiteClick("psprt_timeout", getRpage());
            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_net_err);
        }

        // Only a toast is shown here; no captcha page is opened on this path, unlike
        // onNeedSlideVerify.
        @Override
        public void onNeedImageVerify(String message) {
            onFinish();
            PassportManager.getPreferenceStore().showToast(accountActivity, message);
        }

        @Override
        public void onSendLimited() {
            onFinish();
            Pingback2.sendLiteClick("psprt_P00174", getRpage());
            // The cancel choice only logs a click. The other choice opens PhoneAccountActivity
            // with actionid 26 and the same number, area code and page type, then finishes the
            // host activity.
            ConfirmDialog.showChoiceDialog(accountActivity,
                    getString(AccountRes.String.psdk_sms_over_limit_tips),
                    getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Pingback2.sendLiteClick("psprt_P00174_1/2", getRpage());
                        }
                    }, getString(AccountRes.String.psdk_sms_btn_use_up), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginFlow.getInstance().setLoginFlag(false);
                            Intent intent = new Intent();
                            intent.setClass(accountActivity, PhoneAccountActivity.class);
                            intent.putExtra("actionid", 26);
                            intent.putExtra("phoneNumber", phoneNumber);
                            intent.putExtra("areaCode", areaCode);
                            intent.putExtra("page_action_vcode", getPageType());

                            accountActivity.startActivity(intent);
                            accountActivity.finish();
                            Pingback2.sendLiteClick("psprt_P00174_2/2", getRpage());
                        }
                    });
        }

        //弹出滑动验证的回调
        @Override
        public void onNeedSlideVerify() {
            //弹滑动验证码图片点击验证的回调
            onFinish();
            // Passing getFragment() routes the captcha result to that fragment's onActivityResult,
            // where SLIDE_REQUET_CODE is matched.
            PassportHelper.openCaptchaPage(accountActivity, getFragment(), SLIDE_REQUET_CODE);
        }
    };

    /**
     * @param isSlide true表示之前弹出过滑动验证码并点击验证成功的
     */
    private void updateCoverState(boolean isSlide) {
        // Loading starts before the request and is cleared by smsCallback. "sl_relogin" is sent
        // only when the last login way is "LoginBySMSUI" and the page is "sms_login_embed". With
        // getRpage() returning "re_sms_login", the click is logged as "sl_login" unless a subclass
        // overrides it.
        onLoginStart();
        if ("LoginBySMSUI".equals(LoginPreferences.getLastLoginWay()) && getRpage().equals("sms_login_embed")) {
            Pingback2.sendLiteClick("sl_relogin", getRpage());
        } else {
            Pingback2.sendLiteClick("sl_login", getRpage());
        }
        // True only from onActivityResult, where the slide variant sends captchaToken along with
        // the number.
        if (isSlide) {
            RegisterManager.getInstance().sendPhoneAuthCodeWithSlide(getSmsType(), phoneNumber, areaCode, captchaToken, smsCallback);
        } else {
            RegisterManager.getInstance().sendPhoneAuthCode(getSmsType(), phoneNumber, areaCode, smsCallback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled captcha or any other request code does nothing; the loading was already
        // dismissed in onNeedSlideVerify.
        if (requestCode == SLIDE_REQUET_CODE && resultCode == FragmentActivity.RESULT_OK) {
            // Cleared first so that a result with no data sends null rather than a token from an
            // earlier round.
            captchaToken = null;
            if (data != null) {
                captchaToken = data.getStringExtra("token");
            }
            updateCoverState(true);
        }
    }

    @Override
    protected int getPageType() {
        return 4;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AccountRes.Id.rl_submit == id) {
            updateCoverState(false);
        }
    }

    /**
     * 恢复约定数据
     */
    protected void initAccountInfo() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so isFromFinger is true only when the
            // argument is exactly 30002.
            this.isFromFinger = bundle.getInt("KEY_FINGER_FROM") == 30002;
        }

        UserInfo userInfo = PassportManager.getCurrentUser();
        this.phoneNumber = PassportSession.getUserPhone();
        // When the session holds no phone, the user account is used as the number to send to.
        if (TextUtils.isEmpty(phoneNumber)) {
            this.phoneNumber = userInfo.getUserAccount();
        }
        this.areaCode = userInfo.getAreaCode();
        // The masked number shown is built from the same areaCode and phoneNumber that the send
        // requests use.
        String simpleName = DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
        reloginNameView.setText(simpleName);
    }

    @Override
    public void onLoginStart() {
        accountActivity.showLoading(accountActivity.getString(AccountRes.String.psdk_loading_login));
    }

    @Override
    public void onFinish() {
        accountActivity.dismissLoading();
    }

    /**
     * Closing finishes the whole host activity, not only this dialog.
     */
    @Override
    protected void onCloseRequested() {
        finishActivity();
    }

    /**
     * Subclasses may return another fragment to receive the captcha result instead.
     */
    protected Fragment getFragment() {
        return this;
    }

    /**
     * Page id sent with every pingback here, and also compared in updateCoverState.
     */
    protected String getRpage() {
        return "re_sms_login";
    }
}
