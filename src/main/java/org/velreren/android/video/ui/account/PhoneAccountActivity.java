/*
 * Hosts the account center as one activity that reads an incoming intent, chooses a login,
 * verification or account-security page, and swaps those pages inside a single container. onCreate
 * may hand off to InterflowActivity and stop early. Otherwise it builds the views and sends the
 * launch intent through onNewIntent, the same path later intents take. onNewIntent derives an
 * action id from extras, an authorization request, a /login URI with cburl, or the reg_key JSON,
 * and stores tracking extras on the LoginFlow singleton. It then passes the id to
 * handleLoggedInAction or dispatchAction depending on login state, while onPageChanged keeps the
 * shared title bar in step with the UiId page on screen.
 */
package org.velreren.android.video.ui.account;

import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.passportsdk.utils.StringUtils;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.interflow.core.InterflowCore;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.LoginCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.editinfo.PhoneEditPersonalInfoUI;
import org.velreren.android.video.ui.account.helper.CountDownHelper;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.PhoneSafetyInspectionUI;
import org.velreren.android.video.ui.account.interflow.AuthorizationActivity;
import org.velreren.android.video.ui.account.interflow.InterflowActivity;
import org.velreren.android.video.ui.account.login.LoginByMobileUI;
import org.velreren.android.video.ui.account.login.LoginByPhoneUI;
import org.velreren.android.video.ui.account.login.LoginByQRCodeUI;
import org.velreren.android.video.ui.account.login.LoginByResmsUI;
import org.velreren.android.video.ui.account.login.LoginByResnsUI;
import org.velreren.android.video.ui.account.login.LoginBySMSUI;
import org.velreren.android.video.ui.account.login.OtherWayView;
import org.velreren.android.video.ui.account.login.finger.FingerCacheHelper;
import org.velreren.android.video.ui.account.login.logout.PassportLogoutUI;
import org.velreren.android.video.ui.account.mdevice.PhoneAccountProtectUI;
import org.velreren.android.video.ui.account.mdevice.PhoneNumberUI;
import org.velreren.android.video.ui.account.mdevice.PhonePrimaryDeviceUI;
import org.velreren.android.video.ui.account.mdevice.PhoneTrustDeviceUI;
import org.velreren.android.video.ui.account.mdevice.PhoneUnderLoginUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdApplyUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdEmailUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdEntranceUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdPhoneUI;
import org.velreren.android.video.ui.account.modifypwd.ModifyPwdSentUI;
import org.velreren.android.video.ui.account.modifypwd.PhoneVerifyEmailCodeUI;
import org.velreren.android.video.ui.account.register.BindPhoneH5UI;
import org.velreren.android.video.ui.account.register.PhoneBindPhoneNumberUI;
import org.velreren.android.video.ui.account.register.PhoneNumberChangeUI;
import org.velreren.android.video.ui.account.register.PhoneSettingPwdUI;
import org.velreren.android.video.ui.account.sns.BaiduLoginUI;
import org.velreren.android.video.ui.account.sns.PhoneSNSBind;
import org.velreren.android.video.ui.account.sns.PhoneSNSBindList;
import org.velreren.android.video.ui.account.sns.PhoneSNSLogin;
import org.velreren.android.video.ui.account.verification.VerificationPhoneEntranceUI;
import org.velreren.android.video.ui.account.verification.VerificationPhoneSetpwdUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceH5UI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyDeviceUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyPhoneNum;
import org.velreren.android.video.ui.account.verify.PhoneVerifyQRCodeUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifyUpSMSUI;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.ThemeHelper;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.router.annotation.RouterMap;

/**
 * 账号中心
 */
@RouterMap(registry = {"103_101", "103_115", "103_121", "103_126", "103_125", "100_408", "100_409", "103_132", "103_133", "103_145", "103_134","103_158","103_159"}, value = "iqiyi://router/passport")
public class PhoneAccountActivity extends A_BaseUIPageActivity {

    // Boolean intent extra. When true, onCreate skips the interflow redirect even for a logged-out
    // user whose action id would otherwise qualify.
    public static final String KEY_SKIPINTERFLOW = "skipInterflow";
    //确认  授权登录返回
    private static final int REQUEST_CODE_AUTHORIZATION = 101;
    // Host view for page content. It is attached through attachContainer in onCreate before any
    // page is shown.
    ViewGroup mainContainer;
    // Recreated on every onNewIntent. Actions 27 and 28 use it through loginWechat and loginQq.
    private OtherWayView otherWayView;

    //标题
    private View titleLayout = null;
    private TextView titleText;
    // These two views are hidden and made unclickable on every page change, and they are exposed
    // through getTopRightButton and getQuestionImage.
    private TextView topRightButton;
    private ImageView questionImage;
    // Overlay shown while the phone-number prefetch runs. Whichever of the prefetch callback or
    // the prefetch timer finishes first hides it.
    private PRelativeLayout loadingLayout;

    //外面跳进账号中心的入口动作
    private int actionId = 1;
    // Taken from the key_bundle extra and may be null. It is passed unchanged to VERIFY_SMS_CODE
    // for action 36 and to LOGIN_RESMS from jumpToLastLoginWay.
    private Bundle keyBundle;
    // Comes from the loginType extra and is -1 when absent. It is only used to pick the login name
    // shown in the failure toast.
    private int loginType = -1;
    // Comes from the toastLoginFailed extra. When true, the default path shows a failure toast and
    // goes to the last login way instead of making its normal choice.
    private boolean loginFailedToast = false;
    //当前所处界面
    private int currentPageId = -1;

    // Shared between the prefetch callbacks and the prefetch timer so that only one of them
    // navigates. The timer sets this flag before it checks prefetchDone, and both callbacks return
    // early once the flag is set.
    private boolean prefetchTimedOut = false;
    // Set by either prefetch callback before it navigates, which stops the timer's fallback
    // navigation.
    private boolean prefetchDone = false;
    //是否第三方登录Uri跳转到的登录页
    private boolean isLoginUri;

    @Override
    protected int exitToLogin() {
        return 2;
    }

    @Override
    public void closeToHome() {
        // Registers every page class under its UiId ordinal. The ids this class passes to
        // goToPage, showPage and startPage are these same ordinals.
        registerPages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both finger-login calls run before any branch, so they take effect even when the
        // activity immediately hands off to interflow.
        FingerLoginHelper.setFingerAutoShowDialog(false);
        FingerCacheHelper.checkCacheData();

        // The interflow redirect needs all of these: interflow not disabled, no skip extra, a
        // logged-out user, action id 1, 7, 17 or 30, the stored preference flag below set to true,
        // and interflow available.
        if (!InterflowManager.isInterflowDisabled(this)) {
            boolean skipInterflow = PassportUtils.getBooleanExtra(getIntent(), KEY_SKIPINTERFLOW, false);
            if (!skipInterflow && !PassportManager.isLogin()) {
                // Written into the field here so the check below sees the incoming action.
                // onNewIntent reads it again later on the normal path.
                actionId = PassportUtils.getIntExtra(getIntent(), "actionid", 1);
                if (actionId == 1 || actionId == 7
                        || actionId == 17 || actionId == 30) {
                    boolean isiqiyiLogin = PassportManager.getPreferenceStore().getBoolean("IS_IQIYI_LOGIN",
                            false, "com.iqiyi.passportsdk.SharedPreferences");
                    if (isiqiyiLogin) {
                        if (InterflowManager.isInterflowAvailable(this)) {
                            InterflowActivity.start(this);
                            // Returns before setContentView, so no views exist and nothing else in
                            // onCreate runs for this instance.
                            finishWithAnimation(0, 0);
                            return;
                        }
                    }
                }
            }
        }
        // Restores the page that was shown before recreation. handleLoggedInAction uses it to
        // return to that page, and -1 means none was saved.
        if (savedInstanceState != null) {
            currentPageId = savedInstanceState.getInt("current_page_id", -1);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is only added on API 24 (N) and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(AccountRes.Layout.psdk_main_phone_user_root);
        // initViews has to run before onNewIntent below, because dispatch can touch titleLayout
        // and loadingLayout.
        initViews();
        mainContainer = (ViewGroup) findViewById(AccountRes.Id.mainContainer);
        attachContainer(mainContainer);
        PassportManager.getClient().refreshConfig();
        // The launch intent is routed through onNewIntent, so the first launch and any later
        // relaunch share one routing path.
        onNewIntent(getIntent());
        PassportManager.getClient().getPageLifecycle().onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //从哪一个动作口进到账号中心
        actionId = PassportUtils.getIntExtra(intent, "actionid", 1);
        loginType = PassportUtils.getIntExtra(intent, "loginType", -1);
        loginFailedToast = PassportUtils.getBooleanExtra(intent, "toastLoginFailed", false);
        keyBundle = PassportUtils.getBundleExtra(intent, "key_bundle");
        // Action ids 17 and 30 keep whatever login callback the caller set before starting this
        // activity. Every other action clears it, so an earlier callback is not run after this
        // login.
        if (actionId != 17 && actionId != 30) {
            LoginFlow.getInstance().setLoginCallback((LoginCallback) null);
        }
        // Handles an authorization request from another app. If the user is already logged in, the
        // authorization page opens at once and this activity closes. Otherwise action 7 is forced
        // and AuthorizationJump runs after a successful login.
        if (InterflowCore.getInstance().isAuthorizeRequest(intent)) {
            AuthorizationJump jump2Authorization = new AuthorizationJump();
            //登录完成执行授权
            if (PassportManager.isLogin()) {
                jump2Authorization.onLoginSuccess();
                finishWithAnimation(0, 0);
                return;
            }
            // Action 7 has no case of its own in either table. For example, a logged-out user with
            // no QR or password record falls through handleDefaultLogin to
            // onThirdPartyLogin(false).
            actionId = 7;
            LoginFlow.getInstance().setLoginCallback(jump2Authorization);
        }
        //判断是否通过三方跳转到登录页面 iqiyi://router/passport/login
        Uri uri = intent.getData();
        // Only a URI whose path is exactly /login sets isLoginUri, which changes what finish()
        // does. The callback handling below also needs a non-empty cburl query parameter.
        if (uri != null) {
            String path = uri.getPath();
            if ("/login".equals(path)) {
                isLoginUri = true;
                String cburl = uri.getQueryParameter("cburl");
                if (!TextUtils.isEmpty(cburl)) {
                    //已经登录，说明不需要在登录页处理
                    if (PassportManager.isLogin()) {
                        // Type 1 marks a callback-URL call. When AuthorizationActivity returns
                        // RESULT_OK, onActivityResult checks this type and opens data in a
                        // webview.
                        AuthorizationCall authorizationCall = new AuthorizationCall();
                        authorizationCall.type = 1;
                        authorizationCall.data = cburl;
                        // The call is stored on LoginFlow as well as in the intent, because
                        // onActivityResult reads it back from LoginFlow and not from the result
                        // intent.
                        LoginFlow.getInstance().setAuthorizationCall(authorizationCall);
                        Intent authIntent = new Intent(this,
                                AuthorizationActivity.class);
                        authIntent.putExtra("INTENT_LOGINCALL", authorizationCall);
                        startActivityForResult(authIntent,
                                REQUEST_CODE_AUTHORIZATION);
                        // Returns before handleRegKey, the tracking extras and dispatch. The
                        // activity then waits for the authorization result.
                        return;
                    } else {
                        // For a logged-out user, the login flow is forced and cburl is opened once
                        // login succeeds.
                        actionId = 7;
                        LoginFlow.getInstance().setLoginCallback(new CallbackUrlJump(cburl));
                    }
                }
            }
        }
        //获取reg_key对应的biz_sub_id，并执行画面跳转
        handleRegKey();
        // By this point actionId holds its final value, after the authorization, cburl and reg_key
        // overrides. handleRegKey runs last, so a sub id from reg_key replaces a forced 7.
        LoginFlow.getInstance().setLoginAction(actionId);
        LoginFlow.getInstance().setRpage(PassportUtils.getStringExtra(intent, "rpage"));
        LoginFlow.getInstance().setBlock(PassportUtils.getStringExtra(intent, "block"));
        LoginFlow.getInstance().setRseat(PassportUtils.getStringExtra(intent, "rseat"));
        LoginFlow.getInstance().setPlug(PassportUtils.getStringExtra(intent, "plug"));
        // requestCode defaults to 0 when the extra is missing.
        LoginFlow.getInstance().setRequestCode(PassportUtils.getIntExtra(intent, "requestCode", 0));

        // Created before dispatch because actions 27 and 28 call it straight away.
        otherWayView = new OtherWayView(this);
        // Login state decides which table applies, and the same id can lead to different pages.
        // For example, logged out, 3 opens BIND_PHONE_NUMBER through startPage with history
        // cleared. Logged in, 3 uses goToPage, while 1 only shows a toast and finishes.
        if (PassportManager.isLogin()) {
            handleLoggedInAction(actionId);
        } else {
            dispatchAction(intent, actionId);
        }
    }

    // Maps an action id to the first page for a logged-out user. Ids without a case, including 1
    // and 7, go to handleDefaultLogin.
    private void dispatchAction(Intent intent, int actionId) {
        switch (actionId) {
            case 3:
                // The true argument lands in the clearHistory position, the same position openPage
                // uses for its clearHistory flag.
                startPage(UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
                break;
            //免密
            case 4:
                // LoginFlow receives login type 3 before the third-party flow starts in register
                // mode.
                LoginFlow.getInstance().setLoginType(3);
                onThirdPartyLogin(true);
                break;
            //外面需要百度登录
            case 6:
                goToPage(UiId.BAIDU_LOGIN.ordinal());
                break;
            case 9:
                // The TRANSFERDATA bundle is handed as is to VERIFY_DEVICE and may be null.
                Bundle bundle3 = intent.getBundleExtra("TRANSFERDATA");
                showPage(UiId.VERIFY_DEVICE.ordinal(), bundle3);
                break;
            //外面需要手机一键登录
            case 10:
                LogBuffer.log("AccountBaseActivity", "SMS_LOGIN");
                goToPage(UiId.LOGIN_SMS.ordinal());
                break;
            case 11:
                // Actions 11, 12 and 13 open the same QR login page and differ only in the source
                // tag set on LoginFlow.
                LoginFlow.getInstance().setQrLoginSource("qr_login");
                goToPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            // 未登录状态下，提供二维码登录入口
            case 12:
                LoginFlow.getInstance().setQrLoginSource("accguard_unprodevlogin_QR");
                goToPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            case 13:
                LoginFlow.getInstance().setQrLoginSource("accguard_loggedout_QR");
                goToPage(UiId.LOGIN_QR_CODE.ordinal());
                break;
            // Records ModifyPwdCall.createFrom(0) on MdeviceSession before opening the entrance
            // page. The logged-in table does the same for 15.
            case 15:
                //手机端进行修改密码 - 登录入口数据统计
                MdeviceSession.getInstance().setModifyPwdCall(ModifyPwdCall.createFrom(0));
                goToPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                handleVerificationEntrance(intent);
                break;
            case 23:
                // Uses pushPage rather than goToPage. Actions 24, 30 and 41 make the same call.
                pushPage(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            //业务方，其他入口进到登录页，引导登录
            case 24:
            case 30:
            case 41:
                pushPage(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            case 25:
                handleSnsLoginResult(intent);
                break;
            case 26:
                jumpToVerifyUpSms();
                break;
            case 27:
                otherWayView.loginWechat(this, false);
                // Finishes right after starting that login. Action 28 below does not finish.
                finish();
                break;
            case 28:
                otherWayView.loginQq((Activity) this);
                break;
            case 29:
                goToPage(UiId.VERIFY_DEVICE_H5.ordinal());
                break;
            //外面需要手机网络登录
            case 33:
                LogBuffer.log("AccountBaseActivity", "LOGIN_MOBILE");
                goToPage(UiId.LOGIN_MOBILE.ordinal());
                break;
            // Action 38 opens the logout page in its non-forced mode whether or not the user is
            // logged in.
            case 38:
                openLogoutPage();
                break;
            default:
                handleDefaultLogin();
                break;
        }
    }

    // With loginFailedToast set, showSnsLoginFailure has already shown a toast and navigated, so
    // the unbraced if below skips the rest. Otherwise a last login by QR code goes to QR login, a
    // password login type goes to LOGIN_RESNS, and anything else goes to onThirdPartyLogin(false).
    private void handleDefaultLogin() {
        showSnsLoginFailure();
        if (!loginFailedToast)
            if ("LoginByQRCodeUI".equals(LoginPreferences.getLastLoginWay())) {
                //上次是二维码登录则跳转到二维码登录页面
                goToPage(UiId.LOGIN_QR_CODE.ordinal());
            } else if (LoginPreferences.isPasswordLoginType()) {
                //密码登录
                goToPage(UiId.LOGIN_RESNS.ordinal());
            } else {
                onThirdPartyLogin(false);
            }
    }

    // Shows SNSLOGIN only when TRANSFERDATA holds an SNSType under BUNDLEKEY. A missing bundle or
    // any other value does nothing.
    private void handleSnsLoginResult(Intent intent) {
        Bundle bundle2 = intent.getBundleExtra("TRANSFERDATA");
        if (bundle2 != null) {
            Serializable object = bundle2.getSerializable("BUNDLEKEY");
            if (object instanceof SNSType) {
                SNSType snsType = (SNSType) object;
                showPage(UiId.SNSLOGIN.ordinal(), snsType);
            }
        }
    }

    /**
     * 收上行或发送上行验证
     */
    private void jumpToVerifyUpSms() {
        Bundle bundle = new Bundle();
        // Reads from getIntent(), not from the intent handed to onNewIntent. page_action_vcode
        // defaults to 4.
        bundle.putString("phoneNumber", PassportUtils.getStringExtra(getIntent(), "phoneNumber"));
        bundle.putString("areaCode", PassportUtils.getStringExtra(getIntent(), "areaCode"));
        bundle.putInt("page_action_vcode", PassportUtils.getIntExtra(getIntent(), "page_action_vcode", 4));
        showPage(UiId.VERIFY_UP_SMS.ordinal(), bundle);
    }

    // Both LoginFlow flags are reset first. fromInterflow is set again only when the boolean extra
    // under the key AccountBaseActivity is true.
    private void handleVerificationEntrance(Intent intent) {
        LoginFlow.getInstance().setFromInterflow(false);
        LoginFlow.getInstance().setVerifyFlag(false);
        boolean fromInterFlow = intent.getBooleanExtra("AccountBaseActivity", false);
        if (fromInterFlow) {
            LoginFlow.getInstance().setFromInterflow(true);
        }
        goToPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    // Maps an action id to a page for a logged-in user. Unmatched ids return to the page saved
    // before recreation, or go to UNDERLOGIN when none was saved.
    private void handleLoggedInAction(int actionId) {
        switch (actionId) {
            //账号中心
            case 1:
                // For an already-logged-in user, action 1 only shows a toast and closes without
                // opening any page.
                PassportManager.getPreferenceStore().showToast(this, getString(AccountRes.String.psdk_phone_my_account_has_login));
                finish();
                break;
            //账号中心-完善信息
            case 2:
                //从哪个页面来，回哪里去
                if (currentPageId != -1) {
                    titleLayout.setVisibility(View.GONE);
                }
                showPage(UiId.EDIT_PERSONAL_INFO.ordinal(), this.actionId);
                break;
            case 3:
                goToPage(UiId.BIND_PHONE_NUMBER.ordinal());
                break;
            case 8:
                goToPage(UiId.BIND_PHONE_H5.ordinal());
                break;
            //账号中心的账号与安全
            case 14:
                // Actions 14 and 31 both pass isNeedRefreshData as true, to ACCOUNT_PROTECT and
                // TRUST_DEVICE respectively.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNeedRefreshData", true);
                showPage(UiId.ACCOUNT_PROTECT.ordinal(), bundle);
                break;
            //手机端进行修改密码 - 登录入口数据统计
            case 15:
                MdeviceSession.getInstance().setModifyPwdCall(ModifyPwdCall.createFrom(0));
                goToPage(UiId.MODIFY_PWD_ENTRANCE.ordinal());
                break;
            case 16:
                LoginFlow.getInstance().setFromInterflow(false);
                LoginFlow.getInstance().setVerifyFlag(false);
                goToPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
                break;
            case 18:
                // Actions 18 and 20 differ only in page_action_vcode, 5 versus 4. Both fill in the
                // area code and phone from PassportSession.
                Bundle bundle2 = new Bundle();
                bundle2.putString("areaCode", PassportSession.getUserAreaCode());
                bundle2.putString("phoneNumber", PassportSession.getUserPhone());
                bundle2.putInt("page_action_vcode", 5);
                showPage(UiId.PHONENUMBER.ordinal(), bundle2);
                break;
            case 19:
                Bundle bundle3 = new Bundle();
                bundle3.putBoolean("isMdeviceChangePhone", true);
                showPage(UiId.CHANGE_PHONE.ordinal(), bundle3);
                break;
            case 20:
                Bundle bundle4 = new Bundle();
                bundle4.putString("areaCode", PassportSession.getUserAreaCode());
                bundle4.putString("phoneNumber", PassportSession.getUserPhone());
                bundle4.putInt("page_action_vcode", 4);
                showPage(UiId.PHONENUMBER.ordinal(), bundle4);
                break;
            case 22:
                // handleBizSubId picks 22 for sub id 126 when the master device is secure, and 15
                // otherwise.
                LoginFlow.getInstance().setFromModifyPwd(true);
                goToPage(UiId.MODIFY_PWD_APPLY.ordinal());
                break;
            //账号与安全中的设备流转
            case 31:
                Bundle bundle1 = new Bundle();
                bundle1.putBoolean("isNeedRefreshData", true);
                showPage(UiId.TRUST_DEVICE.ordinal(), bundle1);
                break;
            case 36:
                // keyBundle may be null here if the key_bundle extra was absent.
                showPage(UiId.VERIFY_SMS_CODE.ordinal(), keyBundle);
                break;
            case 37:
                // Action 37 differs from 38 only in passing is_open_logout as true.
                openLogoutPageForced();
                break;
            case 38:
                openLogoutPage();
                break;
            //业务方，其他入口进到登录页，引导登录
            case 41:
                // Opens LOGIN_PHONE even for a logged-in user, the same call as in the logged-out
                // table.
                pushPage(UiId.LOGIN_PHONE.ordinal(), null);
                break;
            default:
                //从哪个页面来，回哪里去
                if (currentPageId != -1) {
                    goToPage(currentPageId);
                    if (currentPageId == UiId.EDIT_PERSONAL_INFO.ordinal()) {
                        titleLayout.setVisibility(View.GONE);
                    }
                } else {
                    goToPage(UiId.UNDERLOGIN.ordinal());
                }
                break;
        }
    }

    private void openLogoutPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_open_logout", false);
        showPage(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), bundle);
    }

    private void openLogoutPageForced() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_open_logout", true);
        showPage(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), bundle);
    }

    @Override
    public void openPage(Context context, int pageNum, boolean clearHistory, Bundle bundle) {
        // Delegates to startPage with the VERIFY_SMS_CODE id and passes clearHistory and bundle
        // through.
        startPage(UiId.VERIFY_SMS_CODE.ordinal(), clearHistory, bundle);
    }

    // Picks a re-login page from the stored user. An empty account, or one containing @, goes to
    // phone or SMS login. An account with an area code goes to LOGIN_RESMS with keyBundle when the
    // last way was SMS or finger login, and to LOGIN_SMS otherwise. No area code also falls back
    // to phone or SMS login.
    private void jumpToLastLoginWay() {
        UserInfo userInfo = PassportManager.getCurrentUser();
        if (TextUtils.isEmpty(userInfo.getUserAccount()) || userInfo.getUserAccount().contains("@")) {
            jumpToPhoneOrSmsLogin();
        } else {
            if (!TextUtils.isEmpty(userInfo.getAreaCode())) {
                String lastLoginWay = LoginPreferences.getLastLoginWay();

                if ("LoginBySMSUI".equals(lastLoginWay) ||
                        "PassportFingerLoginActivity: ".equals(lastLoginWay)) {
                    showPage(UiId.LOGIN_RESMS.ordinal(), keyBundle);
                } else {
                    goToPage(UiId.LOGIN_SMS.ordinal());
                }
            } else {
                jumpToPhoneOrSmsLogin();
            }
        }
    }

    private void jumpToPhoneOrSmsLogin() {
        // Goes to LOGIN_SMS when phone security is active and to LOGIN_PHONE otherwise.
        if ( PassportHelper.isPhoneSecurityActive()) {
            goToPage(UiId.LOGIN_SMS.ordinal());
        } else {
            goToPage(UiId.LOGIN_PHONE.ordinal());
        }
    }

    // Does nothing unless loginFailedToast is set. The toast names the login kind from loginType,
    // and then jumpToLastLoginWay navigates.
    private void showSnsLoginFailure() {
        if (loginFailedToast) {
            PassportManager.getPreferenceStore().showToast(this,
                    getString(AccountRes.String.psdk_sns_login_fail,
                            getString(PassportHelper.getLoginTitleResId(loginType))));
            jumpToLastLoginWay();
        }
    }

    // Entry to the mobile one-tap path. If mobile login is available, the phone number is
    // prefetched first. Otherwise register mode goes to REGISTER and login mode goes to
    // jumpToLastLoginWay.
    public void onThirdPartyLogin(final boolean isRegister) {
        Pingback2.sendPage("psprt_thirdbtn");
        //是否满足免密登录条件
        if (PassportManager.getClient().getAccountOps().isMobileLoginAvailable(this)) {
            prefetchPhoneThenLogin(isRegister);
        } else if (isRegister) {
            goToPage(UiId.REGISTER.ordinal());
        } else {
            jumpToLastLoginWay();
        }
    }

    //预取今日号码
    private void prefetchPhoneThenLogin(final boolean isRegister) {
        // If this LoginFlow already holds a successful prefetch, the network step, overlay and
        // timer are all skipped.
        if (LoginFlow.getInstance().isMobilePrefetchSuccess()) {
            checkMobileLogin();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            final long startTime = System.currentTimeMillis();
            // The timer starts before the module request, so a slow or silent module still ends on
            // a page.
            startPrefetchTimer(isRegister);
            final ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();
            PassportExBean passportExBean = PassportExBean.obtain(311);
            passportExBean.context = this;
            passportModule.sendDataToModule(passportExBean, new ModuleCallback<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // A result arriving after the timeout is dropped. A success whose data is not
                    // a String is treated as no answer: prefetchDone stays false, so the timer's
                    // fallback still runs when it fires.
                    if (prefetchTimedOut || !(data instanceof String)) {
                        return;
                    }
                    // Marked done before navigating, so the timer does nothing when it later
                    // fires.
                    prefetchDone = true;
                    LogBuffer.logFormat("AccountBaseActivity",
                            "prefetch phone success time is %d",
                            System.currentTimeMillis() - startTime);
                    loadingLayout.setVisibility(View.GONE);
                    checkMobileLogin();
                }

                @Override
                public void onError(Object obj) {
                    if (prefetchTimedOut) {
                        return;
                    }
                    prefetchDone = true;
                    LogBuffer.logFormat("AccountBaseActivity",
                            "prefetch phone fail time is %d",
                            System.currentTimeMillis() - startTime);
                    loadingLayout.setVisibility(View.GONE);
                    // On failure, register mode goes to REGISTER. The timer's fallback sends
                    // register mode to LOGIN_SMS instead.
                    if (isRegister) {
                        goToPage(UiId.REGISTER.ordinal());
                    } else {
                        jumpToLastLoginWay();
                    }
                }
            });
        }
    }

    // Decides between mobile one-tap login and the last login way. With no stored account it goes
    // straight to LOGIN_MOBILE. Otherwise the masked stored number is compared with LoginFlow's
    // security phone, and a match or an email account shows LOGIN_MOBILE.
    private void checkMobileLogin() {
        UserInfo userInfo = PassportManager.getCurrentUser();
        String userAccount = userInfo.getUserAccount();
        if (StringUtils.isEmpty(userAccount)) {
            showPage(UiId.LOGIN_MOBILE.ordinal(), null);
        } else {
            String formatNumber = DisplayFormatter.maskPhoneNumber(
                    userInfo.getAreaCode(), userAccount);
            String securityphone = LoginFlow.getInstance().getSecurityPhone();
            //历史账号中包含已登录号码 或者 邮箱账号登录 显示免密登录
            if (securityphone.contains(formatNumber)
                    || formatNumber.equals(securityphone)
                    || userAccount.contains("@")) {
                showPage(UiId.LOGIN_MOBILE.ordinal(), null);
            } else {
                // A stored phone account that does not match the security phone goes back to the
                // last login way.
                jumpToLastLoginWay();
            }
        }
    }

    private void startPrefetchTimer(final boolean isRegister) {
        CountDownHelper timeCountDown = new CountDownHelper(3000, 1000);
        timeCountDown.setFinishCallback(new CountDownHelper.FinishCallback() {
            @Override
            public void onCountdownFinished() {
                // Set first and unconditionally, so any prefetch answer arriving after this point
                // is ignored.
                prefetchTimedOut = true;
                // Navigates only if no prefetch callback has run yet. Register mode goes to
                // LOGIN_SMS and login mode goes to jumpToLastLoginWay.
                if (!prefetchDone) {
                    Pingback2.sendPage("quick_getphoneex");
                    loadingLayout.setVisibility(View.GONE);
                    LogBuffer.log("AccountBaseActivity", "prefetch phone is over 2s");
                    if (isRegister) {
                        goToPage(UiId.LOGIN_SMS.ordinal());
                    } else {
                        jumpToLastLoginWay();
                    }
                }
            }
        });
        timeCountDown.start();
    }

    /**
     * 根据reg_key获取biz_sub_id，并且根据biz_sub_id值跳转不同页面
     */
    private void handleRegKey() {
        // Reads from getIntent(). reg_key has to be a JSON object with biz_params.biz_sub_id; for
        // example {"biz_params":{"biz_sub_id":"409"}} sets actionId to 2. Malformed JSON is logged
        // and then ignored.
        String reg_key = PassportUtils.getStringExtra(getIntent(), "reg_key");
        if (!TextUtils.isEmpty(reg_key)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(reg_key);
            } catch (JSONException e) {
                LogBuffer.logFormat("AccountBaseActivity", "new JSONObject(reg_key):%s", (e.getMessage()));
            }
            if (jsonObject != null) {
                JSONObject jsonBiz_params = jsonObject.optJSONObject("biz_params");
                if (jsonBiz_params != null) {
                    String biz_sub_id = jsonBiz_params.optString("biz_sub_id");
                    if (!TextUtils.isEmpty(biz_sub_id)) {
                        handleBizSubId(biz_sub_id);
                    }
                }
            }
        }
    }

    /**
     * 根据biz_sub_id值跳转不同页面
     */
    private void handleBizSubId(String bizSubId) {
        // Unknown sub ids leave actionId unchanged. 408 sets 0, which has no case in either table,
        // so it falls to the defaults.
        switch (bizSubId) {
            case "408":
                actionId = 0;
                break;
            case "409":
                actionId = 2;
                break;
            case "115":
                actionId = 3;
                break;
            case "101":
                actionId = 24;
                break;
            case "133":
            case "145":
                actionId = 14;
                break;
            case "134":
                actionId = 31;
                break;
            case "121":
                // For 121, a master-device login gives 19, which shows CHANGE_PHONE. Otherwise it
                // gives 20, which shows PHONENUMBER with vcode 4 in handleLoggedInAction.
                if (PassportHelper.isMasterDeviceLogin()) {
                    actionId = 19;
                } else {
                    actionId = 20;
                }
                break;
            case "126":
                if (PassportHelper.isMasterDeviceSecure()) {
                    actionId = 22;
                } else {
                    actionId = 15;
                }
                break;
            case "125":
                actionId = 16;
                break;
            case "158":
                actionId = 37;
                break;
            case "159":
                actionId = 38;
                break;
            case "132":
                // Sub id 132 changes no action id. It opens the primary device page directly,
                // fetching device info first if the session has none, and dispatch then still runs
                // with the current actionId.
                if (MdeviceSession.getInstance().getMdeviceInfo() == null) {
                    fetchMdeviceInfo();
                } else {
                    PhonePrimaryDeviceUI.openPrimaryDevicePage(this, MdeviceSession.getInstance().getMdeviceInfo());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK for REQUEST_CODE_AUTHORIZATION is handled. Any other result leaves the
        // activity as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_AUTHORIZATION) {
                AuthorizationCall authorizationCall = LoginFlow.getInstance().getAuthorizationCall();
                if (authorizationCall != null
                        && authorizationCall.type == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("action", "webview");
                    bundle.putString("title", null);
                    bundle.putString("url", authorizationCall.data);
                    PassportManager.getClient().startAction(bundle);
                }
                // The pending call is cleared from LoginFlow before closing, whether or not a URL
                // was opened.
                LoginFlow.getInstance().setAuthorizationCall((AuthorizationCall) null);
                finishWithAnimation(0, 0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the ordinal of the page on screen, which onCreate reads back under the same key.
        outState.putInt("current_page_id", getCurrentPageId());
    }

    /**
     * 初始化Views
     */
    private void initViews() {
        titleLayout = findViewById(AccountRes.Id.phoneTitleLayout);
        View phoneTopMyAccountBack = findViewById(AccountRes.Id.phoneTopMyAccountBack);
        topRightButton = (TextView) findViewById(AccountRes.Id.btn_top_right);
        questionImage = (ImageView) findViewById(AccountRes.Id.img_question);
        titleText = (TextView) findViewById(AccountRes.Id.phoneTitle);
        // The back button hides the soft keyboard before calling the base class's handleBack.
        phoneTopMyAccountBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.hideSoftInput(PhoneAccountActivity.this);
                handleBack();
            }
        });
        loadingLayout = (PRelativeLayout) findViewById(AccountRes.Id.pr_on_loading);
    }

    /**
     * 注册页面
     */
    private void registerPages() {
        // Several ids share one class: LOGIN_MAIL and LOGIN_REPWD reuse LoginByPhoneUI, REGISTER
        // reuses LoginBySMSUI, and VERIFY_SMS_CODE2 reuses PhoneVerifySmsCodeUI.
        registerPage(UiId.LOGIN_PHONE.ordinal(), LoginByPhoneUI.class);
        registerPage(UiId.LOGIN_MAIL.ordinal(), LoginByPhoneUI.class);

        registerPage(UiId.LOGIN_SMS.ordinal(), LoginBySMSUI.class);
        registerPage(UiId.LOGIN_REPWD.ordinal(), LoginByPhoneUI.class);
        registerPage(UiId.LOGIN_RESMS.ordinal(), LoginByResmsUI.class);
        registerPage(UiId.LOGIN_RESNS.ordinal(), LoginByResnsUI.class);
        registerPage(UiId.LOGIN_QR_CODE.ordinal(), LoginByQRCodeUI.class);
        registerPage(UiId.LOGIN_MOBILE.ordinal(), LoginByMobileUI.class);

        registerPage(UiId.VERIFY_QR_CODE.ordinal(), PhoneVerifyQRCodeUI.class);

        registerPage(UiId.UNDERLOGIN.ordinal(), PhoneUnderLoginUI.class);

        registerPage(UiId.SNSBIND.ordinal(), PhoneSNSBind.class);
        registerPage(UiId.SNSLOGIN.ordinal(), PhoneSNSLogin.class);
        registerPage(UiId.SNSBINDLIST.ordinal(), PhoneSNSBindList.class);

        registerPage(UiId.REGISTER.ordinal(), LoginBySMSUI.class);
        registerPage(UiId.BIND_PHONE_NUMBER.ordinal(), PhoneBindPhoneNumberUI.class);

        registerPage(UiId.VERIFY_DEVICE.ordinal(), PhoneVerifyDeviceUI.class);

        registerPage(UiId.PRIMARYDEVICE.ordinal(), PhonePrimaryDeviceUI.class);
        registerPage(UiId.PHONENUMBER.ordinal(), PhoneNumberUI.class);
        registerPage(UiId.EDIT_PERSONAL_INFO.ordinal(), PhoneEditPersonalInfoUI.class);
        registerPage(UiId.VERIFY_SMS_CODE.ordinal(), PhoneVerifySmsCodeUI.class);
        registerPage(UiId.VERIFY_SMS_CODE2.ordinal(), PhoneVerifySmsCodeUI.class);
        registerPage(UiId.SETTING_PWD.ordinal(), PhoneSettingPwdUI.class);

        registerPage(UiId.BAIDU_LOGIN.ordinal(), BaiduLoginUI.class);
        //设备保护需要H5
        registerPage(UiId.VERIFY_DEVICE_H5.ordinal(), PhoneVerifyDeviceH5UI.class);
        registerPage(UiId.BIND_PHONE_H5.ordinal(), BindPhoneH5UI.class);
        //修改密码收发短信
        registerPage(UiId.VERIFY_UP_SMS.ordinal(), PhoneVerifyUpSMSUI.class);
        registerPage(UiId.CHANGE_PHONE.ordinal(), PhoneNumberChangeUI.class);
        registerPage(UiId.ACCOUNT_PROTECT.ordinal(), PhoneAccountProtectUI.class);

        registerPage(UiId.MODIFY_PWD_ENTRANCE.ordinal(), ModifyPwdEntranceUI.class);
        registerPage(UiId.MODIFY_PWD_APPLY.ordinal(), ModifyPwdApplyUI.class);
        registerPage(UiId.MODIFY_PWD_EMAIL.ordinal(), ModifyPwdEmailUI.class);
        registerPage(UiId.MODIFY_PWD_PHONE.ordinal(), ModifyPwdPhoneUI.class);
        registerPage(UiId.MODIFY_PWD_SENT.ordinal(), ModifyPwdSentUI.class);
        /* 账号与安全 */
        registerPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), VerificationPhoneEntranceUI.class);
        registerPage(UiId.VERIFICATION_PHONE_SETPWD.ordinal(), VerificationPhoneSetpwdUI.class);
        registerPage(UiId.TRUST_DEVICE.ordinal(), PhoneTrustDeviceUI.class);
        registerPage(UiId.VERIFY_PHONE_NUM.ordinal(), PhoneVerifyPhoneNum.class);
        registerPage(UiId.VERIFY_EMAIL_CODE.ordinal(), PhoneVerifyEmailCodeUI.class);
        registerPage(UiId.INSPECT_SAFE_PAGE.ordinal(), PhoneSafetyInspectionUI.class);
        registerPage(UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), PassportLogoutUI.class);
    }

    @Override
    public void onPageChanged(int uid) {
        // The title-bar extras are reset on every page change, so each page starts with them
        // hidden and unclickable.
        topRightButton.setVisibility(View.GONE);
        topRightButton.setClickable(false);
        questionImage.setVisibility(View.GONE);
        questionImage.setClickable(false);

        if (uid == UiId.LOGIN_PHONE.ordinal() || uid == UiId.LOGIN_MAIL.ordinal()) {
            setTitleText(AccountRes.String.psdk_phonelogintitle);
        } else if (uid == UiId.LOGIN_SMS.ordinal() || uid == UiId.REGISTER.ordinal()) {
            setTitleText(AccountRes.String.psdk_login_or_register);
        } else if (uid == UiId.LOGIN_RESMS.ordinal()) {
            setTitleText(AccountRes.String.psdk_phone_my_account_login_sms);
        } else if (uid == UiId.LOGIN_RESNS.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_my_account_relogin);
        } else if (uid == UiId.LOGIN_QR_CODE.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_my_account_scan_login);
        } else if (uid == UiId.LOGIN_MOBILE.ordinal() || uid == UiId.LOGIN_REPWD.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_my_account_mobile_login);
        } else if (uid == UiId.VERIFY_QR_CODE.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_my_account_device_grant);
        } else if (uid == UiId.UNDERLOGIN.ordinal()) {
            setTitleText(AccountRes.String.psdk_phone_my_setting_account_management);
        } else if (uid == UiId.SNSBIND.ordinal()) {
            // Passing 0 hides the whole title bar. SNSBIND, SNSLOGIN, BAIDU_LOGIN and the two H5
            // pages use it.
            setTitleText(0);
        } else if (uid == UiId.SNSLOGIN.ordinal()) {
            setTitleText(0);
        } else if (uid == UiId.BAIDU_LOGIN.ordinal()) {
            setTitleText(0);
        } else if (uid == UiId.VERIFY_DEVICE_H5.ordinal()) {
            setTitleText(0);
        } else if (uid == UiId.BIND_PHONE_H5.ordinal()) {
            setTitleText(0);
        } else if (uid == UiId.SNSBINDLIST.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_bindsnslist);
        } else if (uid == UiId.BIND_PHONE_NUMBER.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_bind_phone_number);
        } else if (uid == UiId.VERIFY_DEVICE.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_my_account_device_grant);
        } else if (uid == UiId.PRIMARYDEVICE.ordinal()) {
            setTitleText(AccountRes.String.psdk_bind_phone_number_primarydevice);
        } else if (uid == UiId.PHONENUMBER.ordinal()) {
            setTitleText(AccountRes.String.psdk_phone_my_account_primarydevice_phone);
        } else if (uid == UiId.EDIT_PERSONAL_INFO.ordinal()) {
            setTitleText(AccountRes.String.psdk_personal_info);
        } else if (uid == UiId.VERIFY_SMS_CODE.ordinal() || uid == UiId.VERIFY_SMS_CODE2.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_verify_phone);
        } else if (uid == UiId.SETTING_PWD.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_setting_pwd);
        } else if (uid == UiId.VERIFY_UP_SMS.ordinal()) {
            setTitleText(AccountRes.String.psdk_sms_up_sms_check_title);
        } else if (uid == UiId.CHANGE_PHONE.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_change_phone);
        } else if (uid == UiId.ACCOUNT_PROTECT.ordinal()) {
            setTitleText(AccountRes.String.psdk_login_device_protect);
        } else if (uid == UiId.MODIFY_PWD_ENTRANCE.ordinal()) {
            setTitleText(AccountRes.String.psdk_modify_pwd_title);
        } else if (uid == UiId.MODIFY_PWD_APPLY.ordinal()) {
            setTitleText(AccountRes.String.psdk_modify_pwd_title);
        } else if (uid == UiId.MODIFY_PWD_EMAIL.ordinal()) {
            setTitleText(AccountRes.String.psdk_modify_pwd_title);
        } else if (uid == UiId.MODIFY_PWD_PHONE.ordinal()) {
            setTitleText(AccountRes.String.psdk_modify_pwd_title);
        } else if (uid == UiId.MODIFY_PWD_SENT.ordinal() || uid == UiId.VERIFY_EMAIL_CODE.ordinal()) {
            setTitleText(AccountRes.String.psdk_modify_pwd_title);
        } else if (uid == UiId.VERIFICATION_PHONE_ENTRANCE.ordinal()) {
            setTitleText(AccountRes.String.psdk_verification_phone_entrance_title);
        } else if (uid == UiId.VERIFICATION_PHONE_SETPWD.ordinal()) {
            setTitleText(AccountRes.String.psdk_login_success);
        } else if (uid == UiId.TRUST_DEVICE.ordinal()) {
            setTitleText(AccountRes.String.psdk_device__protect_text);
        } else if (uid == UiId.VERIFY_PHONE_NUM.ordinal()) {
            setTitleText(AccountRes.String.psdk_modify_phone_num_title);
        } else if (uid == UiId.INSPECT_SAFE_PAGE.ordinal()) {
            setTitleText(AccountRes.String.psdk_title_my_account_safety_inspection);
        } else if (uid == UiId.VERIFY_EMAIL_CODE.ordinal()) {
            setTitleText(AccountRes.String.psdk_inspect_enter_email_code);
        } else if (uid == UiId.ACCOUNT_LOGOUT_PAGE.ordinal()) {
            setTitleText(AccountRes.String.psdk_accout_logout_title);
        }
        // The base handler runs only after the title has been set.
        super.onPageChanged(uid);
    }

    /**
     * 显示主页标题内容
     *
     * @param strid 不为0，则显示标题内容
     */
    public void setTitleText(int strid) {
        // 0 is the no-title value: the text is cleared and the bar is hidden. Any other value has
        // to be a valid string resource id.
        if (strid == 0) {
            titleText.setText(null);
            titleLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(getString(strid));
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageEvent(int pageId) {
        // Event 6000 opens the verification entrance as if coming from interflow. Event 6001 opens
        // device verification without setting a primary device. All other ids are ignored.
        switch (pageId) {
            //跳转到设备保护
            case 6000:
                jumpToVerificationEntranceFromPage();
                break;
            //跳到其他设备保护页面
            case 6001:
                openVerifyDeviceNotPrimary();
                break;
            default:
                break;
        }
    }

    private void jumpToVerificationEntranceFromPage() {
        // Unlike action 16, this sets fromInterflow to true without checking any extra.
        LoginFlow.getInstance().setFromInterflow(true);
        LoginFlow.getInstance().setVerifyFlag(false);
        goToPage(UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
    }

    private void openVerifyDeviceNotPrimary() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSetPrimaryDevice", false);
        showPage(UiId.VERIFY_DEVICE.ordinal(), bundle);
    }

    @Override
    public void finish() {
        // Applies only to a /login URI launch. getRunningTasks(99) lists the tasks, and the loop
        // finds this activity's task by id and then stops.
        if (isLoginUri) {
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> appTask = activityManager.getRunningTasks(99);
            for (ActivityManager.RunningTaskInfo info : appTask) {
                if (info.id != getTaskId()) {
                    continue;
                }
                // If this is the only activity in its task, an intent built from a fixed URI and
                // limited to this package is started in a new task before closing.
                if (info.numActivities == 1) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("qiyimobile://self/res.madeindexpage"));
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                }
                break;
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base onDestroy, along with the theme animation reset.
        clearTextLineCache();
        ThemeHelper.resetAnimationStage();
    }

    /**
     * 清空TextLine内部的静态缓存
     */
    private void clearTextLineCache() {
        // Uses reflection on android.text.TextLine to read its static sCached array and set every
        // slot to null. Any failure to look up or read the field is logged and the method returns
        // without changing anything.
        Field textLineCached = null;
        try {
            Class<?> textLineClass = Class.forName("android.text.TextLine");
            textLineCached = textLineClass.getDeclaredField("sCached");

            if (textLineCached != null) {
                textLineCached.setAccessible(true);
            }
        } catch (Exception e1) {
            LogBuffer.log("AccountBaseActivity", e1.getMessage());
        }
        if (textLineCached == null) {
            return;
        }
        Object cached = null;
        try {
            cached = textLineCached.get(null);
        } catch (Exception ex) {
            LogBuffer.logFormat("AccountBaseActivity", "textLineCached.get:%s", ex.getMessage());
        }

        if (cached == null) {
            return;
        }
        // Array.getLength and Array.set work on the array without naming its element type.
        int size = Array.getLength(cached);
        for (int i = 0; i < size; i++) {
            Array.set(cached, i, null);
        }
    }


    // Login callback that, after a successful login, asks the client to open the callback URL
    // through a webview action bundle with a null title.
    private static class CallbackUrlJump extends LoginCallback {
        private String callbackUrl;

        public CallbackUrlJump(String cburl) {
            callbackUrl = cburl;
        }

        @Override
        public void onLoginSuccess() {
            Bundle bundle = new Bundle();
            bundle.putString("action", "webview");
            bundle.putString("title", null);
            bundle.putString("url", callbackUrl);
            PassportManager.getClient().startAction(bundle);
        }
    }

    /**
     * 收到互联包的Intent后跳转授权页面
     */
    private static class AuthorizationJump extends LoginCallback {
        /**
         * Builds a type 3 call holding the interflow request data and starts AuthorizationActivity
         * from the application context. FLAG_ACTIVITY_NEW_TASK is required because that context is
         * not an activity.
         */
        @Override
        public void onLoginSuccess() {
            AuthorizationCall authorizationCall = new AuthorizationCall();
            authorizationCall.type = 3;
            authorizationCall.data = InterflowCore.getInstance().requestData;
            Intent intent = new Intent();
            String packageName = PassportManager.getApplicationContext().getPackageName();
            intent.setClassName(packageName,
                    AuthorizationActivity.class.getName());
            intent.putExtra("INTENT_LOGINCALL", authorizationCall);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PassportManager.getApplicationContext().startActivity(intent);
        }
    }

    // The returned view is hidden and unclickable after each page change until it is shown again.
    public TextView getTopRightButton() {
        return topRightButton;
    }

    public ImageView getQuestionImage() {
        return questionImage;
    }

    /**
     * 请求设备列表信息
     */
    private void fetchMdeviceInfo() {
        // A weak reference to the activity is used for opening the page and for the toast. Loading
        // is shown before the request and dismissed on both outcomes.
        final WeakReference<A_BaseUIPageActivity> reference = new WeakReference<A_BaseUIPageActivity>(this);
        showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestMdeviceInfo(new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                onMdeviceInfoLoaded((MdeviceInfo) o);
            }

            public void onMdeviceInfoLoaded(MdeviceInfo mdeviceInfo) {
                // A null result goes through onError, which dismisses loading, shows a
                // network-failure toast and finishes the activity.
                if (mdeviceInfo == null) {
                    onError(null);
                } else {
                    // Caches the info in MdeviceSession, so a later 132 sub id opens the page
                    // without a request.
                    MdeviceSession.getInstance().setMdeviceInfo(mdeviceInfo);
                    dismissLoading();
                    PhonePrimaryDeviceUI.openPrimaryDevicePage(reference.get(), MdeviceSession.getInstance().getMdeviceInfo());
                }
            }

            @Override
            public void onError(Object o) {
                dismissLoading();
                PassportManager.getPreferenceStore().showToast(reference.get(), AccountRes.String.psdk_tips_network_fail_and_try);
                PhoneAccountActivity.this.finish();
            }
        });
    }

    // The page ids are these ordinals: registerPage, goToPage, showPage and the saved
    // current_page_id all use ordinal(). Inserting or reordering constants therefore changes the
    // id of every constant after the change.
    public enum UiId {
        LOGIN_PHONE,
        LOGIN_SMS,
        LOGIN_MAIL,
        LOGIN_REPWD,
        LOGIN_RESMS,
        LOGIN_RESNS,
        LOGIN_QR_CODE,
        LOGIN_MOBILE,
        VERIFY_QR_CODE,
        VERIFY_SMS_CODE,
        VERIFY_SMS_CODE2,
        VERIFY_UP_SMS,
        VERIFY_DEVICE,
        VERIFY_DEVICE_H5,
        UNDERLOGIN,
        SNSBIND,
        SNSLOGIN,
        SNSBINDLIST,
        REGISTER,
        BIND_PHONE_NUMBER,
        PRIMARYDEVICE,
        PHONENUMBER,
        EDIT_PERSONAL_INFO,
        SETTING_PWD,
        BAIDU_LOGIN,
        BIND_PHONE_H5,
        CHANGE_PHONE,
        ACCOUNT_PROTECT,
        MODIFY_PWD_ENTRANCE,
        MODIFY_PWD_PHONE,
        MODIFY_PWD_EMAIL,
        MODIFY_PWD_SENT,
        VERIFY_EMAIL_CODE,
        MODIFY_PWD_APPLY,
        //账号与安全
        VERIFICATION_PHONE_ENTRANCE,
        VERIFICATION_PHONE_SETPWD,
        TRUST_DEVICE,
        VERIFY_PHONE_NUM,
        //安全检测首页
        INSPECT_SAFE_PAGE,
        ACCOUNT_LOGOUT_PAGE
    }

}
