/*
 * Picks and shows the lite login or profile pages inside a host activity, based on the action id
 * passed in the intent (1 when absent). Before routing, onCreate clears login-flow callbacks and
 * flags that belong to earlier pages. When the user is logged out and not on phone login type,
 * exitToLogin checks mobile quick login. If the phone prefetch has not finished yet, it races a
 * countdown against the prefetch callback, and the shared flags isTimedOut and isPrefetchDone
 * decide which side opens the page. launchLoginPage then compares the stored account with the
 * security phone to pick the mobile, re-SMS or SMS login dialog.
 */
package org.velreren.android.video.ui.account.lite;

import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.StringUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.BindPhoneCallback;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.helper.CountDownHelper;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.lite.info.page.editprofile.SelfInfoHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.basecore.uiutils.StatusBarHelper;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.annotation.RouterMap;

/**
 * 精简登录注册页
 */
@RouterMap("iqiyi://router/passport/lite")
public class LiteAccountActivity extends AccountBaseActivity {
    /**
     * 打开页面
     *
     * @param activity       源activity
     * @param actionId       动作
     */
    public static void start(Activity activity, int actionId) {
        // Only the action id is passed; onCreate reads it back under the same "actionid" key.
        Intent intent = new Intent(activity, LiteAccountActivity.class);
        intent.putExtra("actionid", actionId);
        activity.startActivity(intent);
    }

    /**
     * 是否超时了，true 超时（预获取手机号超时）
     */
    private boolean isTimedOut = false;
    /**
     * 预获取手机号是否完成了，true 完成
     */
    private boolean isPrefetchDone = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.setFingerAutoShowDialog(false);
        // 清楚"不再提示"标识
        FingerLoginHelper.clearNoRemindFlag();

        StatusBarHelper.with(this).init();

        // A missing extra gives 1, which falls to the default branch of the switch below.
        int page_action_id = PassportUtils.getIntExtra(getIntent(), "actionid", 1);
        // 重置登录逻辑中的回调，避免登录逻辑中的回调使用旧页面的实例
        if (page_action_id != 17) {
            // Action id 17 keeps the existing login callback. Every other id drops it so a stale
            // callback cannot point at a finished activity.
            LoginFlow.getInstance().setLoginCallback(null);
        }
        // 清除强制设置手机号的相关标识
        if (page_action_id != 34) {
            // Action id 34 opens the bind-mobile page, which still needs the force-bind flag and
            // bind-phone callback. Any other id resets them.
            LoginFlow.getInstance().setForceBindPhone(false);
            LoginFlow.getInstance().setBindPhoneCallback(null);
        }
        switch (page_action_id) {
            case 16:
                LiteVerifyPhoneUI.showVerifyPhone(this);
                break;
            case 32:
                SelfInfoHelper.enterSelfInfo(this);
                break;
            case 34:
                SelfInfoHelper.enterBindMobile(this);
                break;
            default:
                // Already logged in: finish() closes the activity and also sends the lite-finish
                // broadcast.
                if (PassportManager.isLogin()) {
                    // 已登录则直接关闭
                    finish();
                } else {
                    if (LoginPreferences.isPhoneLoginType()) {
                        // 判断是否开启指纹登录
                        if (FingerLoginHelper.isFingerLoginEnabled()) {
                            // Phone login type with fingerprint enabled shows the re-SMS page;
                            // without fingerprint it shows the SNS page.
                            LiteReSmsLoginUI.show(this);
                        } else {
                            LiteReSnsLoginUI.show(this);
                        }
                    } else {
                        exitToLogin();
                    }
                }
                break;
        }
    }

    /**
     * Has three outcomes. Mobile login unavailable gives the SMS-style page. A prefetch that
     * already succeeded gives the mobile page right away. Otherwise a loading view is shown while
     * the prefetch runs against the countdown.
     */
    private void exitToLogin() {
        if (PassportManager.getClient().getAccountOps().isMobileLoginAvailable(this)) {
            if (LoginFlow.getInstance().isMobilePrefetchSuccess()) {
                launchLoginPage(true);
            } else {
                showLoading(getString(AccountRes.String.psdk_on_loading));
                // Captured so each callback can log how long the prefetch took.
                final long startTime = System.currentTimeMillis();
                //start count down
                closeToHome();
                ModuleCommunication<PassportExBean> module = ModuleManager.getInstance().getPassportModule();
                // The request is sent through the passport module and carries this activity as its
                // context.
                PassportExBean exBean = PassportExBean.obtain(311);
                exBean.context = this;
                module.sendDataToModule(exBean, new ModuleCallback<Object>() {
                    @Override
                    public void onSuccess(Object json) {
                        if (!isTimedOut) {
                            isPrefetchDone = true;
                            LogBuffer.logFormat("AccountBaseActivity", "prefetch phone success time is %d",
                                    System.currentTimeMillis() - startTime);
                            launchLoginPage(true);
                        } else {
                            // The countdown has already opened a non-mobile page, so this late
                            // result is only counted.
                            Pingback2.sendClick("quick_getphoneex");
                        }
                    }

                    @Override
                    public void onError(Object object) {
                        if (!isTimedOut) {
                            isPrefetchDone = true;
                            LogBuffer.logFormat("AccountBaseActivity", "prefetch phone fail time is %d",
                                    System.currentTimeMillis() - startTime);
                            // A failed prefetch still opens a login page, but with isMobile false.
                            launchLoginPage(false);
                        } else {
                            Pingback2.sendClick("quick_getphoneex");
                        }
                    }
                });
            }
        } else {
            launchLoginPage(false);
        }
    }

    private void closeToHome() {
        // The finish callback opens the non-mobile page unless a prefetch callback has already
        // done so.
        CountDownHelper timeCountDown = new CountDownHelper(3000L, 1000L);
        timeCountDown.setFinishCallback(new CountDownHelper.FinishCallback() {
            @Override
            public void onCountdownFinished() {
                LogBuffer.logFormat("AccountBaseActivity", "prefetch phone is over 2s");
                isTimedOut = true;
                if (!isPrefetchDone) {
                    launchLoginPage(false);
                }
            }
        });
        timeCountDown.start();
    }

    /**
     * Always hides the loading view first, since exitToLogin may have shown it. Example with
     * isMobile true: if the masked stored account appears inside the security phone, or the
     * account contains "@", the mobile page is shown. Otherwise a non-empty area code picks the
     * re-SMS page and an empty one picks the SMS page.
     */
    private void launchLoginPage(boolean isMobile) {
        dismissLoading();
        UserInfo userInfo = PassportManager.getCurrentUser();
        String phone = userInfo.getUserAccount();
        if (isMobile) {
            if (StringUtils.isEmpty(phone)) {
                LiteMobileLoginUI.show(this);
            } else {
                String formatedPhone = DisplayFormatter.maskPhoneNumber(userInfo.getAreaCode(), phone);
                String securityphone = LoginFlow.getInstance().getSecurityPhone();
                if (securityphone.contains(formatedPhone) || formatedPhone.equals(securityphone)
                        || phone.contains("@")) {
                    LiteMobileLoginUI.show(this);
                } else {
                    if (!TextUtils.isEmpty(userInfo.getAreaCode())) {
                        LiteReSmsLoginUI.show(this);
                    } else {
                        LiteSmsLoginUI.show(this);
                    }
                }
            }
        } else {
            // Without mobile login, the re-SMS page needs both an area code and an account that is
            // not an email-style "@" string.
            if (!TextUtils.isEmpty(userInfo.getAreaCode()) && !phone.contains("@")) {
                LiteReSmsLoginUI.show(this);
            } else {
                LiteSmsLoginUI.show(this);
            }
        }
    }

    @Override
    public void onPageEvent(int eventCode) {
        // Events 6000 and 6001 come from the hosted pages. Other codes are ignored.
        switch (eventCode) {
            case 6000:
                goToVerifyPhone();
                break;
            case 6001:
                exitAccount();
                break;
            default:
                break;
        }
    }

    private void goToVerifyPhone() {
        // The flags are set before the page opens so the verify-phone page sees a fresh,
        // unfinished verification.
        LoginFlow.getInstance().setNeedVerifyPhone(true);
        LoginFlow.getInstance().setVerifyPhoneDone(false);
        LiteVerifyPhoneUI.showVerifyPhone(this);
    }

    private void exitAccount() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("isSetPrimaryDevice", false);
        // Opens page 9 with the shown arguments, then finishes this activity.
        PassportHelper.startPhoneAccount(this, 9, false, -1);
        finish();
    }

    @Override
    public void openPage(Context context, int pageNum, boolean isFullScreen, Bundle args) {
        // Ignores the context, page number and full-screen flag. Every request shows the SMS
        // verify dialog with the given args.
        LiteSmsVerifyUI.show(getSupportFragmentManager(), "LiteSmsVerifyUI", args);
    }

    protected void onResume() {
        super.onResume();
        // Forwards the resume to the client's page-lifecycle hook, paired with onPause below.
        PassportManager.getClient().getPageLifecycle().onResume(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations close the activity without a transition.
        overridePendingTransition(0, 0);

        Intent intent = new Intent("IPassportAction.BroadCast.LITE_FINISH");
        // Sent on every finish, including the early finish when already logged in, so local
        // listeners learn that the lite page has closed.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void onPause() {
        super.onPause();
        PassportManager.getClient().getPageLifecycle().onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();

        // Undoes the StatusBarHelper init done in onCreate.
        StatusBarHelper.with(this).destroy();
    }
}
