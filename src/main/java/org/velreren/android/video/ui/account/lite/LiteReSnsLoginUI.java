/*
 * Shows a bottom-sheet dialog that offers re-login with the third-party account last used, either
 * QQ or WeChat. onCreateDialog wires the views and creates a ThirdpartyHostImpl presenter with
 * this fragment as its listener. It then calls initLastLoginWay, which tags and labels the submit
 * button for QQ (stored way 4) or WeChat (stored way 29) when that method is usable, and otherwise
 * replaces this dialog with LiteSmsLoginUI. A submit tap goes to wayClickListener, which reads the
 * tag and hands off to the presenter. Results come back through the ThirdpartyListener callbacks,
 * which show toasts or dialogs, or start other account screens and finish the activity.
 */
package org.velreren.android.video.ui.account.lite;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.bean.SnsLoginChecker;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdpartyHostImpl;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class LiteReSnsLoginUI extends LiteBaseFragment implements View.OnClickListener, ThirdpartyUi.ThirdpartyListener {

    public static final String TAG = "LiteReSnsLoginUI";

    protected View rootView;
    protected View submitView;
    protected TextView reloginNameView;
    protected TextView submitTextView;
    /**
     * The byte tags are boxed to Byte by setTag, which is why wayClickListener checks for Byte
     * before switching.
     */
    private static final byte TAG_WX = 1;
    private static final byte TAG_QQ = 2;
    /**
     * Built in onCreateDialog; wayClickListener uses it, so a submit tap relies on onCreateDialog
     * having run.
     */
    private ThirdpartyUi.ThirdpartyHost presenter;

    public static void show(FragmentActivity fragmentActivity) {
        new LiteReSnsLoginUI().show(fragmentActivity.getSupportFragmentManager(), TAG);
    }

    /**
     * 子界面重写覆盖
     */
    protected View createContentView() {
        // Any replacement layout needs the tv_submit, rl_submit, tv_relogin_name, tv_title,
        // psdk_tv_protocol and iv_close ids used below.
        return View.inflate(accountActivity, AccountRes.Layout.psdk_lite_login_sns, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        rootView = createContentView();

        final TextView mProtocolTv = (TextView) rootView.findViewById(AccountRes.Id.psdk_tv_protocol);
        PassportHelper.setProtocolText(accountActivity, mProtocolTv);

        final TextView mTitleTex = (TextView) rootView.findViewById(AccountRes.Id.tv_title);
        String title = PassportUtils.getStringExtra(accountActivity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            mTitleTex.setText(title);
        }
        submitView = rootView.findViewById(AccountRes.Id.rl_submit);
        reloginNameView = (TextView) rootView.findViewById(AccountRes.Id.tv_relogin_name);

        bindChangeAccountView(rootView, getRpage());
        submitTextView = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
        // Submit taps go to wayClickListener, not to this fragment's own onClick.
        submitView.setOnClickListener(wayClickListener);
        rootView.findViewById(AccountRes.Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Pingback2.sendLiteClick("psprt_close", getRpage());
                accountActivity.finish();
            }
        });

        presenter = new ThirdpartyHostImpl(this);
        initLastLoginWay();

        Pingback2.sendLitePage(getRpage());
        ThemeHelper.applyTheme(rootView);

        return createBottomDialog(rootView);
    }

    private boolean isThirdPartyUnavailable(Activity activity) {
        // QQ counts as unavailable when this build has no QQ sign-in, or when the QQ SDK is not
        // enabled in this client or not usable on this device.
        return !SnsLoginChecker.isQqSdkSupported()
                || !PassportManager.getClient().getAccountOps().isQQSdkEnabled()
                || !PassportManager.getClient().getAccountOps().isQqSdkAvailable(activity);
    }

    /**
     * Builds a new OtherWayView only to ask whether WeChat login can be offered.
     */
    private boolean isOtherWayUnavailable() {
        OtherWayView mOtherWayView = new OtherWayView(accountActivity);
        return !mOtherWayView.isWxLoginAvailable(true);
    }

    protected void initLastLoginWay() {
        reloginNameView.setText(PassportManager.getCurrentUser().getUserAccount());
        String lastLoginWay = LoginPreferences.getLastLoginWay();
        boolean isSMS = true;
        // A stored way that is not numeric leaves isSMS true and falls through to SMS login.
        if (PassportUtils.isNumeric(lastLoginWay)) {
            int ways = 0;
            // If parsing fails, ways stays 0 and no case matches, so SMS login is used. For
            // example, "29" with WeChat available gives a WeChat button, while "4" with QQ
            // unavailable goes to SMS.
            try {
                ways = Integer.parseInt(lastLoginWay);
            } catch (Exception e) {
                LogBuffer.log(TAG, e.getMessage());
            }
            switch (ways) {
                case 4:
                    if (!isThirdPartyUnavailable((Activity) accountActivity)) {
                        isSMS = false;
                        submitView.setTag(TAG_QQ);
                        submitTextView.setText(AccountRes.String.psdk_resns_qq);
                        submitTextView.setCompoundDrawablesWithIntrinsicBounds(AccountRes.Drawable.psdk_icon_resns_qq, 0, 0, 0);

                    }
                    break;
                case 29:
                    if (!isOtherWayUnavailable()) {
                        isSMS = false;
                        submitView.setTag(TAG_WX);
                        submitTextView.setText(AccountRes.String.psdk_resns_wx);
                        submitTextView.setCompoundDrawablesWithIntrinsicBounds(AccountRes.Drawable.psdk_icon_resns_wx, 0, 0, 0);
                    }
                    break;
            }
        }
        // This runs inside onCreateDialog, so on the SMS path the SMS dialog is shown and this one
        // is dismissed as it is being built.
        if(isSMS) {
            goToSmsLogin();
        }
    }

    private void goToSmsLogin() {
        LiteSmsLoginUI.show(accountActivity);
        dismiss();
    }

    private View.OnClickListener wayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No tag is set on the SMS path, so a tap then does nothing.
            Object obj = submitView.getTag();
            if (obj instanceof Byte) {
                switch ((Byte) obj) {
                    case TAG_QQ:
                        // The "rego" click is logged only when the stored last login type equals
                        // this button's type.
                        if (LoginPreferences.getLastLoginType() == 4) {
                            Pingback2.sendLiteClick("ol_rego_qq", getRpage());
                        } else {
                            Pingback2.sendLiteClick("ol_go_qq", getRpage());
                        }
                        presenter.initialize(accountActivity);
                        break;
                    case TAG_WX:
                        if (LoginPreferences.getLastLoginType() == 29) {
                            Pingback2.sendLiteClick("ol_rego_wx", getRpage());
                        } else {
                            Pingback2.sendLiteClick("ol_go_wx", getRpage());
                        }
                       // The network check covers only WeChat; with no network the activity stays
                       // open and nothing is handed off.
                       if (PassportUtils.getNetworkInfo(accountActivity) == null) {
                            PassportManager.getPreferenceStore().showToast(accountActivity, AccountRes.String.psdk_toast_account_vip_net_failure);
                            return;
                        }
                        // The WeChat hand-off is started and then the host activity is finished
                        // immediately.
                        presenter.attach(accountActivity);
                        accountActivity.finish();
                        break;
                }
            }
        }
    };

    @Override
    public void onLoginStart() {
        accountActivity.showLoading(accountActivity.getString(AccountRes.String.psdk_loading_login));
    }

    @Override
    public void onFinish() {
        accountActivity.dismissLoading();
    }

    @Override
    protected void onCloseRequested() {
        finishActivity();
    }

    @Override
    public void onLoginType(int loginType) {
        // The toast names the method through the title resource that PassportHelper maps from
        // loginType.
        PassportManager.getPreferenceStore().showToast(accountActivity, accountActivity.getString(AccountRes.String.psdk_sns_login_fail
                , accountActivity.getString(PassportHelper.getLoginTitleResId(loginType))));
    }

    @Override
    public void onBindType(int loginType) {
        Pingback2.sendLitePage("3rdlgnok_wb_embed");
        LoginManager.getInstance().setLoginType(loginType);
        // Stores the type as the last login way, so the next initLastLoginWay reads it. For
        // example, 29 is stored as "29", which selects the WeChat button next time.
        LoginPreferences.setLastLoginWay(String.valueOf(loginType));
        PassportManager.getPreferenceStore().showToast(accountActivity, accountActivity.getString(AccountRes.String.psdk_sns_login_success
                , accountActivity.getString(PassportHelper.getLoginTitleResId(loginType))));

        //指纹
        FingerLoginHelper.onLoginFinished(accountActivity);
    }

    @Override
    public void onCancel() {
        hideKeyboard(submitTextView);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        // Opens the phone account screen with 9 and then finishes the host activity.
        PassportHelper.startPhoneAccount(accountActivity, 9, false, -1);
        accountActivity.finish();
    }

    @Override
    public void onLoginSuccess() {
        hideKeyboard(submitTextView);
        // On success the phone account screen is opened with 29 and the host activity is finished.
        PassportHelper.startPhoneAccount(accountActivity, 29, false, -1);
        accountActivity.finish();
    }

    @Override
    public void onMessage(String message) {
        hideKeyboard(submitTextView);
        ConfirmDialog.showErrorDialog(accountActivity, message, null, getRpage());
    }

    @Override
    public void onLoginFailure() {
        hideKeyboard(submitTextView);
        // Sets the login flag, clears the token flag, reopens the lite account screen with 16, and
        // finishes the host activity.
        LoginFlow.getInstance().setLoginFlag(true);
        LoginManager.getInstance().setTokenFlag(false);
        LiteAccountActivity.start(accountActivity, 16);
        accountActivity.finish();
    }

    @Override
    public void onPair(String code, String msg) {
        hideKeyboard(submitTextView);
        // Only the message is shown; the code argument is not used.
        ConfirmDialog.showOkDialogSilently(accountActivity, msg, null);
    }

    @Override
    public void onBindPair(String code, String msg) {
        hideKeyboard(submitTextView);
        // Shows the register dialog and ignores both code and msg.
        ConfirmDialog.showRegisterDialog(accountActivity);
    }

    /**
     * Page id attached to every pingback from this dialog.
     */
    protected String getRpage() {
        return "sns_login";
    }

    @Override
    public void onClick(View v) {}
}
