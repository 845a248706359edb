/*
 * Finishes the WeChat sign-in flow begun by the base activity. It turns the SDK's auth result code
 * into a toast and closes the screen for any non-success code. It also supplies the callback that
 * the base class passes to the code login request. Each callback outcome dismisses the loading
 * indicator, then finishes with a success broadcast, opens a phone account or registration page,
 * or shows a dialog. When LoginFlow's pending call has type 1, several paths open the lite account
 * screen.
 */
package com.velreren.video.wxapi;

import com.iqiyi.passportsdk.login.LoginManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

public class WXEntryActivity extends WXEntryActivityAbstract {

    @Override
    protected void handleAuthError(int errCode) {
        // Every code other than 0, listed or not, calls closeToHome. Only 0 leaves the activity
        // open for the login request the base class starts next.
        int resultCallbackStrId = AccountRes.String.psdk_auth_exc;
        
        switch (errCode) {
            case -6:
                resultCallbackStrId = AccountRes.String.psdk_auth_package_sign_err;
                closeToHome();
                break;
            case -2:
                resultCallbackStrId = AccountRes.String.psdk_auth_canc;
                closeToHome();
                break;
            case -4:
                resultCallbackStrId = AccountRes.String.psdk_auth_err;
                closeToHome();
                break;
            case 0:
                resultCallbackStrId = AccountRes.String.psdk_auth_ok;
                break;
            default:
                resultCallbackStrId = AccountRes.String.psdk_auth_exc;
                closeToHome();
                break;
        }
        // The toast is shown for every code, including success and codes for which finish has
        // already been called.
        PassportManager.getPreferenceStore().showToast(this, resultCallbackStrId);
    }
    
    /**
     * exitToLogin returns this one instance on each call. As an inner object it can start screens
     * from this activity and finish it.
     */
    private ThirdpartyLoginCallback loginCallback = new ThirdpartyLoginCallback() {

        @Override
        public void onStart() {
            showLoading(getString(AccountRes.String.psdk_loading_wait));
        }

        @Override
        public void onSuccess() {
            dismissLoading();
            LoginFlow.WxLoginCall wxLoginCall = LoginFlow.getInstance().getWxLoginCall();
            // Type 1 selects the lite page pingback. Any other type, or no pending call, selects
            // the page pingback.
            if (wxLoginCall != null && wxLoginCall.type == 1) {
                Pingback2.sendLitePage("mba3rdlgnok_wx");
            } else {
                Pingback2.sendPage("mba3rdlgnok_wx");
            }
            // The value 29 is stored both as the current login type and, as a string, as the last
            // login way.
            LoginManager.getInstance().setLoginType(29);
            LoginPreferences.setLastLoginWay(String.valueOf(29));
            Pingback2.sendPage("other_login");
            PassportManager.getPreferenceStore().showToast(WXEntryActivity.this, AccountRes.String.psdk_login_success);
            // Opens the phone account page when the bind state is not 1 and
            // PassportHelper.shouldBindPhone() returns true.
            if (PassportSession.getPhoneBindState() != 1 && PassportHelper.shouldBindPhone()) {
                PassportHelper.startPhoneAccount(WXEntryActivity.this, 3, false, -1);
            }
            // Any phone account page is started before the success broadcast and finish.
            finishWithSuccess();
        }

        @Override
        public void onFailure() {
            dismissLoading();
            PassportManager.getPreferenceStore().showToast(WXEntryActivity.this, AccountRes.String.psdk_login_failure);
            closeToHome();
        }

        @Override
        public void onNeedVerify() {
            // The login-end broadcast goes out before the phone account page opens and this screen
            // finishes. onNeedBind uses the same order with a different page argument.
            LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
            dismissLoading();
            PassportHelper.startPhoneAccount(WXEntryActivity.this, 9, false, -1);
            finish();
        }

        @Override
        public void onNeedBind() {
            LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
            dismissLoading();
            PassportHelper.startPhoneAccount(WXEntryActivity.this, 29, false, -1);
            finish();
        }

        @Override
        public void onToast(String msg) {
            dismissLoading();
            // Unlike the other outcomes, this one does not finish the activity.
            ConfirmDialog.showQrLoginConfirmDialog(WXEntryActivity.this, msg, "accguard_unprodevlogin");
        }

        @Override
        public void onNeedRegister() {
            dismissLoading();
            LoginFlow.WxLoginCall wxLoginCall = LoginFlow.getInstance().getWxLoginCall();
            // Type 1 opens the lite account screen without a broadcast. Other calls broadcast
            // login end and then open the phone account page.
            if (wxLoginCall != null && wxLoginCall.type == 1) {
                LiteAccountActivity.start(WXEntryActivity.this, 16);
            } else {
                LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
                PassportHelper.startPhoneAccount(WXEntryActivity.this, 16, false, -1);
            }
            finish();
        }

        @Override
        public void onCodeError(String code, String msg) {
            dismissLoading();
            // The activity finishes only when the dialog is dismissed.
            ConfirmDialog.showOkDialogSilently(WXEntryActivity.this, msg, new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }

        @Override
        public void onCodeFailure(String code, String msg) {
            dismissLoading();
            // The first listener only finishes. The second opens registration and broadcasts login
            // end, but leaves this activity open.
            ConfirmDialog.showRegisterAgreementDialog(WXEntryActivity.this, new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    org.velreren.android.video.ui.account.login.router.LoginRouter.getInstance().openRegister(WXEntryActivity.this);
                    LocalBroadcastManager.getInstance(PassportManager.getApplicationContext()).sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_END"));
                }
            });
        }
        
    };

    @Override
    protected ThirdpartyLoginCallback exitToLogin() {
        return loginCallback ;
    }
    
    private void closeToHome() {
        LoginFlow.WxLoginCall wxLoginCall = LoginFlow.getInstance().getWxLoginCall();
        // Only a type 1 call reopens the lite account screen. finish runs in every case.
        if (wxLoginCall != null && wxLoginCall.type == 1) {
            LiteAccountActivity.start(this, 1);
        }
        finish();
    }

    private void finishWithSuccess() {
        // Listeners receive the success broadcast before the activity finishes.
        LocalBroadcastManager.getInstance(PassportManager.getApplicationContext())
        .sendBroadcast(new Intent("IPassportAction.BroadCast.WX_LOGIN_SUCCESS"));
        finish();
    }
}
