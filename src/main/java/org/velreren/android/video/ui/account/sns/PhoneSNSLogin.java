/*
 * Runs a third-party login inside the account activity. It reads the SNSType passed as the
 * activity's extra data, starts the web login for that type in a ThirdpartyWebView, and handles
 * the outcome through one callback object. Each outcome decides which page the activity shows
 * next: phone binding or the multi-account check on success, phone login on failure, device
 * verification, the registration entrance, or an error dialog. With no SNSType available, the
 * activity is closed before any view is bound.
 */
package org.velreren.android.video.ui.account.sns;

import com.iqiyi.passportsdk.login.LoginManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginState;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class PhoneSNSLogin extends AbsMultiAccountUI {

    private static final String TAG = "PhoneSNSLogin";

    /**
     * Set only from the activity's extra data in onViewCreated. The title bar and the success and
     * failure callbacks read its login_type.
     */
    private SNSType snsType;

    /**
     * Owns the third-party login flow and reports its progress and result to thirdpartyCallback.
     */
    private ThirdpartyWebView webView;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_sns_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must be assigned before initTitleBar and the web view lookup, because both search
        // rootView.
        rootView = view;
        Object object = activity.getExtraData();
        if (object instanceof SNSType) {
            snsType = (SNSType) object;
        }
        // Without an SNS type there is nothing to log in with, so the activity closes and no
        // title, web view or theme is set up.
        if (snsType == null) {
            activity.finish();
        } else {
            initTitleBar();

            webView = (ThirdpartyWebView) rootView.findViewById(AccountRes.Id.thirdpartyWebView);
            // The callback is registered before the login starts, so onStart and every later
            // result reach thirdpartyCallback.
            webView.setThirdpartyLoginCallback(thirdpartyCallback);
            webView.startThirdpartyLogin(snsType.login_type);

            ThemeHelper.applyThemeToActivity(activity);
        }
    }

    /**
     * The back button first tells the activity that the third-party login was left, then goes
     * back. The title shows the login type's display name.
     */
    public void initTitleBar() {
        TextView back = (TextView) rootView.findViewById(AccountRes.Id.phoneTopMyAccountBack);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((PhoneAccountActivity) activity).onThirdPartyLogin(false);
                // If handleBack throws, the activity is finished instead, so the back button
                // always leaves this page.
                try {
                    activity.handleBack();
                } catch (Exception e1) {
                    activity.finish();
                }
            }
        });
        final TextView title = (TextView) rootView.findViewById(AccountRes.Id.phoneTitle);
        // If the title resource lookup or getString throws, the error is logged and a fixed
        // fallback title is shown.
        try {
            title.setText(activity.getString(PassportHelper.getLoginTitleResId(snsType.login_type)));
        } catch (Exception e) {
            LogBuffer.logFormat(TAG, "getNameByLoginType:%s", e.getMessage());
            title.setText("三方登录");
        }
    }

    @Override
    protected String getPageTag() {
        return "";
    }

    @Override
    protected String getRpage() {
        return "";
    }

    /**
     * Created with the fragment but run only later. It reads activity and snsType when each result
     * arrives, not when it is created.
     */
    private ThirdpartyLoginCallback thirdpartyCallback = new ThirdpartyLoginCallback() {

        @Override
        public void onStart() {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_login));
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onSuccess() {
            activity.dismissLoading();
            // The type is recorded for the login manager and also saved as the last login way, in
            // string form (type 4 is stored as "4").
            LoginManager.getInstance().setLoginType(snsType.login_type);
            LoginPreferences.setLastLoginWay(String.valueOf(snsType.login_type));

            // pingback per third-party login type
            switch (snsType.login_type) {
                case 2:
                    Pingback2.sendPage("mba3rdlgnok_wb");
                    break;
                case 4:
                    Pingback2.sendPage("mba3rdlgnok_QQ");
                    break;
                case 5:
                    Pingback2.sendPage("mba3rdlgnok_zfb");
                    break;
                case 28:
                    Pingback2.sendPage("mba3rdlgnok_fb");
                    break;
                case 32:
                    Pingback2.sendPage("mba3rdlgnok_gg");
                    break;
                // Login types without a case send no page pingback.
                default:
                    break;
            }

            // The toast text is formatted with the display name of the login type, the same lookup
            // the title uses.
            PassportManager.getPreferenceStore().showToast(activity,
                    activity.getString(AccountRes.String.psdk_sns_login_success, activity.getString(PassportHelper.getLoginTitleResId(snsType.login_type))));

            // A bind state other than 1, when the helper requires binding, sends the user to bind
            // a phone. In every other case the base-class multi-account check runs.
            if (PassportSession.getPhoneBindState() != 1 && PassportHelper.shouldBindPhone()) {
                activity.startPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
            } else {
                startMultiAccountCheck();
            }
        }

        @SuppressLint("StringFormatInvalid")
        @Override
        public void onFailure() {
            activity.dismissLoading();
            PassportManager.getPreferenceStore().showToast(activity,
                    activity.getString(AccountRes.String.psdk_sns_login_fail, activity.getString(PassportHelper.getLoginTitleResId(snsType.login_type))));

            try {
                // If navigation throws, the error is only logged and the user stays on this page.
                activity.goToPage(PhoneAccountActivity.UiId.LOGIN_PHONE.ordinal());
            } catch (Exception e) {
                LogBuffer.logFormat(TAG, "openUIPage:%s", e.getMessage());
            }
        }

        @Override
        public void onNeedVerify() {
            activity.dismissLoading();
            Bundle bundle = new Bundle();
            // Opens device verification with isSetPrimaryDevice set to false.
            bundle.putBoolean("isSetPrimaryDevice", false);
            activity.showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bundle);
        }

        @Override
        public void onNeedBind() {
            activity.dismissLoading();
            activity.goToPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal());
        }

        @Override
        public void onToast(String content) {
            activity.dismissLoading();
            ConfirmDialog.showErrorDialog(activity, content, null, getRpage());
        }

        @Override
        public void onNeedRegister() {
            // Skipped once the fragment is detached. Otherwise it sets the verify-entrance flag
            // and clears skip-next-verify before it opens the phone verification entrance.
            if (isAdded()) {
                activity.dismissLoading();
                LoginState.getInstance().setNeedVerifyEntrance(true);
                LoginState.getInstance().setSkipNextVerify(false);
                activity.goToPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
            }
        }

        @Override
        public void onCodeError(String code, String msg) {
            activity.dismissLoading();
            ConfirmDialog.showOkDialogSilently(activity, msg, null);
        }

        @Override
        public void onCodeFailure(String code, String msg) {
            activity.dismissLoading();
            ConfirmDialog.showRegisterDialog(activity);
        }
    };

    /**
     * Completes the login by handing the activity to FingerLoginHelper.onLoginFinished.
     */
    @Override
    protected void continueLogin() {
        FingerLoginHelper.onLoginFinished((Activity) activity);
    }
}
