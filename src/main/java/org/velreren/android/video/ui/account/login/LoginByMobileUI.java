/*
 * Shows a one-tap login page for the security phone held by LoginFlow. On view creation it binds
 * the views, shows that phone with a matching avatar, dispatches the activity intent and sets up
 * third-party login and the fingerprint check. Submit sends a pingback and calls release on
 * thirdpartyHost, and the ThirdpartyListener callbacks then show loading, toasts or dialogs, or
 * switch pages. The back key and the change-login link both go to SMS login when phone security is
 * active, and to phone login otherwise. getRpage turns LoginFlow's quick login page type into the
 * pingback page name.
 */
package org.velreren.android.video.ui.account.login;

import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.LoginManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginState;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdpartyHostImpl;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;

/**
 * 移动认证一键登录
 */
public class LoginByMobileUI extends AbsMultiAccountUI implements View.OnClickListener, ThirdpartyUi.ThirdpartyListener {
    /**
     * Tag recorded as the current page tag in LoginFlow and returned by getPageTag, so both stay
     * equal to this constant.
     */
    public final static String PAGE_TAG = "LoginByMobileUI";

    /**
     * Shows the user's last icon only when the current account matches the security phone, and the
     * default login image otherwise.
     */
    private PDraweeView avatarView;
    private TextView reloginNameView;
    private OtherWayView otherWayView;
    /**
     * Created in onViewCreated with this fragment; submit clicks call its release method.
     */
    private ThirdpartyHostImpl thirdpartyHost;
    private TextView protocolView;

    @Override
    protected int getLayoutId() {
        // Records this page as current in LoginFlow each time the layout id is requested.
        LoginFlow.getInstance().setCurrentPageTag(PAGE_TAG);
        return R.layout.psdk_login_mobile;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // initViews reads rootView, so this assignment has to come before it.
        this.rootView = rootView;

        thirdpartyHost = new ThirdpartyHostImpl(this);

        // initViews must run before updateSecurityPhone, which writes avatarView, reloginNameView
        // and protocolView.
        initViews();
        updateSecurityPhone();
        PassportManager.getClient().getPageRouter().dispatchIntent(activity.getIntent(), null);
        afterViewCreated();

        // 初始化第三方登录所需数据
        PassportManager.getClient().getAccountOps().initThirdpartyHost(activity, null);
        // The cast requires the host activity to be a PhoneAccountActivity, otherwise it throws
        // ClassCastException.
        checkFingerLogin((PhoneAccountActivity) activity);
    }

    private void checkFingerLogin(final PhoneAccountActivity activity) {
        FingerLoginHelper.checkFingerLogin(activity, true);
    }

    private void updateSecurityPhone() {
        UserInfo mInfo = PassportManager.getCurrentUser();
        // The comparison below uses masked strings, so the avatar only appears when LoginFlow's
        // security phone is in the same masked form.
        String accountPhone = DisplayFormatter.maskPhoneNumber(mInfo.getAreaCode(), mInfo.getUserAccount());
        String securityphone = LoginFlow.getInstance().getSecurityPhone();
        if (accountPhone.equals(securityphone)) {
            // If the account matches but has no last icon, the default image is used, the same as
            // when there is no match.
            if (!StringUtils.isEmpty(mInfo.getLastIcon())) {
                avatarView.setImageURI(Uri.parse(mInfo.getLastIcon()));
            } else {
                avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
            }
        } else {
            avatarView.setImageResource(R.drawable.psdk_my_main_login_img);
        }

        // The security phone is displayed as returned by LoginFlow, whether or not it matched
        // the current account.
        reloginNameView.setText(securityphone);
        PassportHelper.setOperatorProtocolText(activity, protocolView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // otherWayView is only set once initViews has run, hence the null check.
        if (otherWayView != null) {
            otherWayView.cancelPendingCallbacks();
        }
    }

    public void initViews() {
        avatarView = (PDraweeView) rootView.findViewById(R.id.phone_avatar_icon);
        reloginNameView = (TextView) rootView.findViewById(R.id.tv_relogin_name);
        TextView tvSubmit = (TextView) rootView.findViewById(R.id.tv_submit);
        TextView tvChgLogin = (TextView) rootView.findViewById(R.id.tv_chg_login);
        protocolView = (TextView) rootView.findViewById(R.id.psdk_tv_protocol);

        tvSubmit.setOnClickListener(this);
        // Enabled at once, because this page has no input to validate before submitting.
        tvSubmit.setEnabled(true);
        tvChgLogin.setOnClickListener(this);
        otherWayView = (OtherWayView) rootView.findViewById(R.id.other_way_view);
        otherWayView.setFragment(this);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Only the back key is consumed (returns true); any other key returns false and is left to
        // the caller.
        boolean isKeyBackEvent = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pingback value 1 marks the back key, while a submit click sends 0.
            Pingback2.sendQuickLoginClick(1);
            if (PassportHelper.isPhoneSecurityActive()) {
                // If activity is null, no page is started, but the back event is still reported as
                // consumed.
                if (activity != null)
                    activity.startPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
            } else {
                if (activity != null)
                    activity.startPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
            }
            isKeyBackEvent = true;
        }

        return isKeyBackEvent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit sends pingback 0 and then calls release on thirdpartyHost with the activity.
        if (id == R.id.tv_submit) {
            Pingback2.sendQuickLoginClick(0);
            thirdpartyHost.release(activity);
        } else if (id == R.id.tv_chg_login) {
            // Routes the same way as the back key, but without the null check on activity.
            Pingback2.sendClick("psprt_other", getRpage());
            if (PassportHelper.isPhoneSecurityActive()) {
                activity.startPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
            } else {
                activity.startPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
            }
        }
    }

    @Override
    protected void continueLogin() {
        // A missing "actionid" extra counts as 1, so only an explicit 0 opens the UNDERLOGIN page;
        // any other value finishes login.
        int actionId = activity.getIntent().getIntExtra("actionid", 1);
        if (actionId == 0) {
            activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            FingerLoginHelper.onLoginFinished(activity);
        }
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        // Type 1 gives "quick_login2", 2 gives "quick_login3", 3 gives "quick_login4", and any
        // other value, for example 0, gives "quick_login1".
        return LoginFlow.getInstance().getQuickLoginPageType() == 1 ? "quick_login2"
                : (LoginFlow.getInstance().getQuickLoginPageType() == 2 ? "quick_login3"
                : (LoginFlow.getInstance().getQuickLoginPageType() == 3 ? "quick_login4" : "quick_login1"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the superclass has handled the result; skipped if the views were never
        // bound.
        if (otherWayView != null)
            otherWayView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginStart() {
        // Paired with onFinish, which dismisses this loading indicator.
        activity.showLoading(getString(R.string.psdk_loading_login));
    }

    @Override
    public void onFinish() {
        activity.dismissLoading();
    }

    @Override
    public void onLoginType(int type) {
        LogBuffer.log(PAGE_TAG, "onLoginType");
        // Shows the failure toast first, then picks a fallback page: type 3 opens registration,
        // otherwise SMS or phone login, decided as for the back key.
        PassportManager.getPreferenceStore().showToast(activity,
                activity.getString(R.string.psdk_mobile_login_failed));
        if (LoginFlow.getInstance().getQuickLoginPageType() == 3) {
            activity.startPage(PhoneAccountActivity.UiId.REGISTER.ordinal(), true, null);
        } else if (PassportHelper.isPhoneSecurityActive()) {
            activity.startPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
        } else {
            activity.startPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal(), true, null);
        }
    }

    @Override
    public void onBindType(int type) {
        // The bind type is stored in LoginManager and also saved as text for the last login way;
        // type 4, for example, is saved as "4".
        LoginManager.getInstance().setLoginType(type);

        // 保存本次登录方式
        LoginPreferences.setLastLoginWay(String.valueOf(type));

        PassportManager.getPreferenceStore().showToast(activity,
                activity.getString(R.string.psdk_login_success));
        // Login then finishes through the same helper used by continueLogin.
        FingerLoginHelper.onLoginFinished(activity);
    }

    @Override
    public void onCancel() {
        Bundle args = new Bundle();
        // Sends isSetPrimaryDevice as false to the device verification page.
        args.putBoolean("isSetPrimaryDevice", false);
        activity.showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), args);
    }

    @Override
    public void onLoginSuccess() {
        // Does not finish login here; it moves on to the VERIFY_DEVICE_H5 page.
        activity.goToPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal());
    }

    @Override
    public void onMessage(String message) {
        // The dialog is given the current rpage, so its pingbacks match getRpage.
        ConfirmDialog.showQrLoginConfirmDialog(activity, message, getRpage());
    }

    @Override
    public void onLoginFailure() {
        // Both LoginFlow flags are set before navigating to the phone verification entrance.
        LoginFlow.getInstance().setNeedVerifyPhone(true);
        LoginFlow.getInstance().setVerifyDeviceFlag(false);
        activity.goToPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    @Override
    public void onPair(String qrResponse, String qrMessage) {
        // Shows qrMessage in an OK dialog that has no listener attached.
        ConfirmDialog.showOkDialogSilently(activity, qrMessage, null);
    }

    @Override
    public void onBindPair(String phone, String qrMessage) {
        // Shows the register dialog; phone and qrMessage are not passed to it.
        ConfirmDialog.showRegisterDialog(activity);
    }
}
