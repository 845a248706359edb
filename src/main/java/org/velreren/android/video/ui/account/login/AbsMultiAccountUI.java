/*
 * Before login goes on, lets the user pick one of several linked accounts, when the UI config
 * supports it and has not disabled it. The presenter loads accounts and reports back through
 * onAccountsLoaded or onError. When no accounts load, or the dialog is dismissed, control passes
 * to the subclass's continueLogin. Errors are handled in one of four ways: a cookie exchange that
 * ends the activity on success, a jump to the phone verification page, an error dialog, or a
 * network toast.
 */
package org.velreren.android.video.ui.account.login;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.multiaccount.MultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.MultiAccountDialog;

public abstract class AbsMultiAccountUI extends AccountBaseUIPage implements MultiAccountContract.View2 {
    private MultiAccountContract.Presenter accountPresenter;
    private MultiAccountDialog multiAccountDialog;

    /**
     * When the feature is off, continueLogin runs at once with no loading view and no presenter.
     * accountPresenter therefore stays null in that path.
     */
    protected void startMultiAccountCheck() {
        if (PassportManager.getUiConfig().isMultiAccountSupported()
                && !PassportManager.getUiConfig().isMultiAccountDisabled()) {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
            accountPresenter = new MultiAccountPresenter(this);
            accountPresenter.loadAccounts();

        } else {
            continueLogin();
        }
    }

    @Override
    public void onAccountsLoaded(MultiAccountResult multiAccountResult) {
        activity.dismissLoading();
        // A null or failed result is not shown as an error. Login simply continues.
        if (multiAccountResult == null || !multiAccountResult.success) {
            continueLogin();

        } else {
            multiAccountDialog = new MultiAccountDialog();
            // Dismissing the account dialog resumes the normal login through continueLogin.
            multiAccountDialog.setDismissListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    continueLogin();
                }
            });
            // The dialog receives the same presenter, so its actions report back to this page
            // through the View2 callbacks.
            multiAccountDialog.setData(accountPresenter, multiAccountResult, activity);
            multiAccountDialog.show(activity.getSupportFragmentManager(), "multiAccount");
        }
    }

    @Override
    public void onError(final String codeMsg, final String errorMsg, String cookie) {
        multiAccountDialog.dismiss();
        // A cookie takes priority over any error code. It is exchanged for a login, and on success
        // the activity finishes with a toast naming the selected account, or an empty name if none
        // is selected.
        if (cookie != null) {
            activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
            accountPresenter.exchangeAuthCookie(cookie, new AuthCallback() {
                @Override
                public void onSuccess() {
                    activity.dismissLoading();
                    MultiAccountResult.Account account = LoginFlow.getInstance().getSelectedAccount();
                    String cont = String.format(activity.getString(AccountRes.String.psdk_use_account_login),
                            account != null ? account.name : "");
                    PassportManager.getPreferenceStore().showToast(activity, cont);
                    activity.finish();
                }

                @Override
                public void onFailed(String code, String msg) {
                    activity.dismissLoading();
                    ConfirmDialog.showErrorDialog(activity, null, null, getRpage());
                }

                // A cancelled exchange is logged as a timeout and reported with the
                // network-failure toast.
                @Override
                public void onCancel() {
                    activity.dismissLoading();
                    Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
                    PassportManager.getPreferenceStore().showToast(activity,
                            activity.getString(AccountRes.String.psdk_tips_network_fail_and_try));
                }
            });

        } else if ("P00606".equals(codeMsg)) {
            MdeviceSession.getInstance().setVerifyType(4);
            Bundle bundle = new Bundle();
            bundle.putString("phoneNumber",
                    LoginFlow.getInstance().getSelectedAccount() != null ? LoginFlow.getInstance().getSelectedAccount().phone : "");
            activity.startPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), true, bundle);

        } else if (errorMsg != null) {
            ConfirmDialog.showErrorDialog(activity, errorMsg, codeMsg, getRpage());

        } else {
            Pingback2.sendPageWithSeat("psprt_timeout", getRpage());
            PassportManager.getPreferenceStore().showToast(activity,
                    activity.getString(AccountRes.String.psdk_tips_network_fail_and_try));
        }
    }

    /**
     * Called when the multi-account step is skipped, returns nothing, or its dialog is dismissed.
     */
    protected abstract void continueLogin();
}
