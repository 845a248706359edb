/*
 * Bottom-sheet dialog for one-tap mobile login with the prefetched security phone. onCreateDialog
 * inflates the layout, wires close and change-account, applies an optional title from the host
 * intent, and shows the security phone with the operator protocol text. It then sets the login
 * way, preloads and shows the fingerprint prompt. Tapping submit hands off to a ThirdpartyHostImpl
 * presenter. That presenter reports back through the ThirdpartyListener callbacks, which open
 * follow-up pages, show dialogs or toasts, and usually finish the host activity.
 */
package org.velreren.android.video.ui.account.lite;

import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.login.LoginManager;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyUi;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ThirdpartyHostImpl;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class LiteMobileLoginUI extends LiteBaseFragment implements View.OnClickListener, ThirdpartyUi.ThirdpartyListener {
    public static void show(FragmentActivity activity) {
        // TAG is also the fragment tag, so show in the base class skips a second add of the same
        // instance.
        new LiteMobileLoginUI().show(activity.getSupportFragmentManager(), TAG);
    }
    public static final String TAG = "LiteMobileLoginUI";
    private View contentView;
    private TextView reloginNameView;
    private TextView submitView;
    private TextView protocolView;

    protected View createContentView() {
        return View.inflate(accountActivity, AccountRes.Layout.psdk_lite_login_mobile, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        contentView = createContentView();
        contentView.findViewById(AccountRes.Id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseRequested();
            }
        });
        ThemeHelper.applyTheme(contentView);
        bindChangeAccountView(contentView, getPageTag());
        TextView tv_title = (TextView) contentView.findViewById(AccountRes.Id.tv_title);
        // The "title" extra, if present and not empty, replaces the layout's default title.
        String title = PassportUtils.getStringExtra(accountActivity.getIntent(), "title");
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }

        // initViews must run first because showSecurityPhone writes into reloginNameView, which it
        // looks up.
        initViews();
        showSecurityPhone();

        LoginFlow.getInstance().setLoginWay(2);

        Pingback2.sendLitePage(getPageTag());
        PassportManager.getClient().getAccountOps().preload(accountActivity, null);
        // 显示指纹登录
        showFingerprintLogin(accountActivity, true);

        // 返回弹窗实例
        return createBottomDialog(contentView);
    }

    private ThirdpartyUi.ThirdpartyHost presenter;

    private void initViews() {
        // The presenter reports results back through this fragment's ThirdpartyListener methods.
        presenter = new ThirdpartyHostImpl(this);
        reloginNameView = (TextView) contentView.findViewById(AccountRes.Id.tv_relogin_name);
        submitView = (TextView) contentView.findViewById(AccountRes.Id.tv_submit);
        protocolView = (TextView) contentView.findViewById(AccountRes.Id.psdk_tv_protocol);

        submitView.setOnClickListener(this);
        submitView.setEnabled(true);
    }

    @Override
    protected void switchAccount() {
        Pingback2.sendClick("psprt_other", getPageTag());
        LiteSmsLoginUI.show(accountActivity);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == AccountRes.Id.tv_submit) {
            Pingback2.sendQuickLoginClick(0);
            // Submit only sends the quick-login click pingback and hands the host to the
            // presenter. Results arrive later through the listener callbacks.
            presenter.release(accountActivity);

        }
    }

    protected String getPageTag() {
        // Used as the pingback page tag here and passed to bindChangeAccountView.
        return "quick_login3";
    }

    protected void showSecurityPhone() {
        String securityphone = LoginFlow.getInstance().getSecurityPhone();
        reloginNameView.setText(securityphone);
        initProtocolView();
    }

    private void initProtocolView() {
        PassportHelper.setOperatorProtocolText(accountActivity, protocolView);
    }

    @Override
    protected int getPageType() {
        // Page type 4 is what getSmsType maps through PageAction.
        return 4;
    }


    @Override
    public void onLoginStart() {
        accountActivity.showLoading(getString(AccountRes.String.psdk_loading_login));
    }

    @Override
    public void onFinish() {
        accountActivity.dismissLoading();
    }

    @Override
    protected void onCloseRequested() {
        Pingback2.sendLiteClick("psprt_close", getPageTag());
        Pingback2.sendQuickLoginClick(1);
        LiteSmsLoginUI.show(accountActivity);
        dismiss();
    }

    @Override
    public void onLoginType(int loginType) {
        PassportManager.getPreferenceStore().showToast(accountActivity,
                accountActivity.getString(AccountRes.String.psdk_sns_login_fail,
                        accountActivity.getString(PassportHelper.getLoginTitleResId(loginType))));
    }

    @Override
    public void onBindType(int loginType) {
        // The login type is stored both in the login manager and, as a string, as the last login
        // way, before the success toast and fingerprint hook.
        LoginManager.getInstance().setLoginType(loginType);
        LoginPreferences.setLastLoginWay(String.valueOf(loginType));
        PassportManager.getPreferenceStore().showToast(accountActivity,
                accountActivity.getString(AccountRes.String.psdk_login_success));
        FingerLoginHelper.onLoginFinished(accountActivity);
    }

    @Override
    public void onCancel() {
        hideKeyboard(submitView);
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isSetPrimaryDevice", false);
        // Opens page 9 with the shown arguments and closes the host activity.
        PassportHelper.startPhoneAccount(accountActivity, 9, false, -1);
        accountActivity.finish();
    }

    @Override
    public void onLoginSuccess() {
        hideKeyboard(submitView);
        // A successful login opens page 29 and closes the host activity.
        PassportHelper.startPhoneAccount(accountActivity, 29, false, -1);
        accountActivity.finish();
    }

    @Override
    public void onMessage(String errorMsg) {
        hideKeyboard(submitView);
        // Cancel only closes the dialog. OK sets the rpage, opens page 11 and finishes the host.
        ConfirmDialog.createConfirmDialog(accountActivity, errorMsg,
                accountActivity.getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                },
                accountActivity.getString(AccountRes.String.psdk_btn_OK), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginFlow.getInstance().setRpage("accguard_unprodevlogin_QR");
                        PassportHelper.startPhoneAccount(accountActivity, 11, false, -1);
                        accountActivity.finish();
                    }
                });
    }

    @Override
    public void onLoginFailure() {
        hideKeyboard(submitView);
        // Sets the verify flags first, then restarts the host with action 16, which onCreate
        // routes to the verify-phone page.
        LoginFlow.getInstance().setNeedVerifyPhone(true);
        LoginFlow.getInstance().setVerifyPhoneDone(false);
        LiteAccountActivity.start(accountActivity, 16);
        accountActivity.finish();
    }

    @Override
    public void onPair(String errorcode, String errorMessage) {
        hideKeyboard(submitView);
        // Shows only the error message; errorcode is not used.
        ConfirmDialog.showDismissDialog(accountActivity, errorMessage, null);
    }

    @Override
    public void onBindPair(String errorcode, String errorMsg) {
        hideKeyboard(submitView);
        // Both arguments are ignored; a register dialog is shown instead.
        ConfirmDialog.showRegisterDialog(accountActivity);
    }


}
