/*
 * Static helpers for the passport account UI. They read login state and UI switches from
 * PassportManager to decide which login and security features apply, and they launch account
 * screens, the system browser, WeChat authorization and H5 verification pages through intents. No
 * state is kept here, so every call reflects whatever the current user, login flow and config are
 * at that moment. The device checks build on each other: isDeviceInfoReady gates the secure-login,
 * primary-device and secure-device checks, and those gate the master-device checks. The page
 * openers start from the Fragment when one is given and otherwise from the Activity, so the result
 * goes back to whichever asked.
 */
package org.velreren.android.video.ui.account.helper;

import com.iqiyi.passportsdk.utils.PassportUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.LogoutDialog;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportHelper
{
    public static final String TAG = "PassportHelper--> ";
    private static final boolean OPENHUAWEISDKLOGIN = false;
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    /**
     * Login actions 7, 17 and 30 never require binding, whatever the bind type. Otherwise the
     * result is true only when bindType is "1" or "2". For example, action 1 with bindType "2"
     * gives true, and action 7 with bindType "1" gives false.
     */
    public static boolean shouldBindPhone() {
        if (7 == LoginFlow.getInstance().getLoginAction()
                || 17 == LoginFlow.getInstance().getLoginAction()
                || 30 == LoginFlow.getInstance().getLoginAction()) {
            return false;
        }
        String bind_type = PassportManager.getCurrentUser().getLoginResponse().bindType;
        // equals is called on the literals, so a null bindType gives false instead of throwing.
        return ("1".equals(bind_type) || "2".equals(bind_type));
    }

    public static void startPhoneAccount(Context context, int actionid, boolean toastLoginFail, int loginWay) {
        // Passes a null bundle, so the started screen gets a null "key_bundle" extra.
        startPhoneAccountWithBundle(context, actionid, null, toastLoginFail, loginWay);
    }

    /**
     * The action id, login type, toast flag and optional bundle go under fixed extra keys that the
     * receiving activity must read under the same names.
     */
    public static void startPhoneAccountWithBundle(Context context, int actionid, Bundle bundle, boolean toastLoginFail, int loginWay) {
        final Intent intent = new Intent();
        intent.setClass(context, PhoneAccountActivity.class);
        intent.putExtra("actionid", actionid);
        intent.putExtra("loginType", loginWay);
        intent.putExtra("toastLoginFailed", toastLoginFail);
        intent.putExtra("key_bundle", bundle);
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK. Android needs it when the context is not an
        // Activity, such as an application context.
        intent.setFlags(268435456);
        context.startActivity(intent);
    }

    /**
     * Either of the two Facebook package names counts as installed. A missing package throws
     * NameNotFoundException, which is only logged, so both lookups always run.
     */
    public static boolean isFacebookInstalled(Context context) {
        boolean fb = false;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            fb = true;
        } catch (PackageManager.NameNotFoundException e1) {
            LogBuffer.log(TAG, e1.getMessage());
        }
        try {
            pm.getPackageInfo("com.facebook.wakizashi", 0);
            fb = true;
        } catch (PackageManager.NameNotFoundException e1) {
            LogBuffer.log(TAG, e1.getMessage());
        }
        // Even with a package present, API level 14 or lower reports not installed.
        if (Build.VERSION.SDK_INT <= 14 || !fb) {
            return false;
        }
        return true;
    }

    public static boolean isNativeLoginAvailable(Context context) {

        // Always false, whatever the context.
        return false;
    }

    public static void showSoftInput(View editText,  Activity mActivity) {
        // Focus is requested first so that getCurrentFocus returns this view. With a null
        // activity, only the focus changes and no keyboard is shown.
        editText.requestFocus();
        if (mActivity != null && mActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mActivity.getCurrentFocus(), 0);
        }
    }

    public static void hideSoftInput( Activity mActivity) {
        // Nothing happens when no view has focus, because the window token is taken from the
        // focused view.
        if (mActivity != null && mActivity.getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static boolean isDeviceInfoReady() {
        // Device info counts as ready only when a non-empty dfp exists and device security is
        // switched on in the UI config.
        String dfp = PassportManager.getClientParams().getDfp();
        if (TextUtils.isEmpty(dfp) || !PassportManager.getUiConfig().isDeviceSecurityEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * Each of these three checks adds its own UI config switch on top of isDeviceInfoReady, so an
     * empty dfp turns all of them off.
     */
    public static boolean isSecureLoginReady() {
        if (!isDeviceInfoReady() || !PassportManager.getUiConfig().isSecureLoginEnabled()) {
            return false;
        }
        return true;
    }

    public static boolean isPrimaryDeviceReady() {
        if (!isDeviceInfoReady() || !PassportManager.getUiConfig().isPrimaryDeviceEnabled()) {
            return false;
        }
        return true;
    }

    public static boolean isSecureDeviceReady() {
        if (!isDeviceInfoReady() || !PassportManager.getUiConfig().isSecureDeviceEnabled()) {
            return false;
        }
        return true;
    }

    /**
     * True only when master-device info exists, primary-device features are ready and deviceState
     * equals 1. isMasterDeviceSecure uses the same rule with the secure-device switch instead.
     */
    public static boolean isMasterDeviceLogin() {
        if (MdeviceSession.getInstance().getMdeviceInfo() != null) {
            return isPrimaryDeviceReady() && MdeviceSession.getInstance().getMdeviceInfo().deviceState == 1;
        } else {
            return false;
        }
    }

    public static boolean isMasterDeviceSecure() {
        if (MdeviceSession.getInstance().getMdeviceInfo() != null) {
            return isSecureDeviceReady() && MdeviceSession.getInstance().getMdeviceInfo().deviceState == 1;
        } else {
            return false;
        }
    }

    /**
     * Whether the passport's own feedback entry ({@code FeedbackDialog}, as on the SMS login page)
     * is switched on.
     */
    public static boolean hasCustomFeedback() {
        return PassportManager.getUiConfig().isFeedbackEnabled();
    }

    public static boolean isPhoneSecurityEnabled() {
        return PassportManager.getUiConfig().isPhoneSecurityEnabled();
    }

    public static boolean isPhoneSecurityActive() {
        return PassportManager.getUiConfig().isPhoneSecurityActive();
    }

    /**
     * Maps a login type code to its title string. Unknown codes fall back to the Baidu title, the
     * same as code 1. For example, 28 gives the Facebook title and 99 gives the Baidu title.
     */
    public static int getLoginTitleResId(int loginTypeInAgile) {
        int titleRes;
        if (loginTypeInAgile == 22) {
            titleRes = AccountRes.String.psdk_sns_title_huawei;
        } else if (loginTypeInAgile == 28) {
            titleRes = AccountRes.String.psdk_sns_title_facebook;
        } else if (loginTypeInAgile == 2) {
            titleRes = AccountRes.String.psdk_sns_title_weibo;
        } else if (loginTypeInAgile == 5) {
            titleRes = AccountRes.String.psdk_sns_title_zfb;
        } else if (loginTypeInAgile == 4) {
            titleRes = AccountRes.String.psdk_sns_title_qq;
        } else if (loginTypeInAgile == 30) {
            titleRes = AccountRes.String.psdk_sns_title_xiaomi;
        } else if (loginTypeInAgile == 1) {
            titleRes = AccountRes.String.psdk_sns_title_baidu;
        } else if (loginTypeInAgile == 32) {
            titleRes = AccountRes.String.psdk_sns_title_google;
        } else if (loginTypeInAgile == 15) {
            titleRes = AccountRes.String.psdk_once_login;
        } else {
            titleRes = AccountRes.String.psdk_sns_title_baidu;
        }
        return titleRes;
    }

    /**
     * Jump to system webview and deal with extra errors
     *
     * @param url , the url to open
     */
    public static void jumpToSystemWebview(String url) {
        // Any failure is logged and swallowed, including the case where no app can handle the URL,
        // so the caller never sees an exception.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.setFlags(268435456);
            // The application context is used, which is why the new-task flag is set just above.
            PassportManager.getApplicationContext().startActivity(intent);
        } catch (Exception e) {
            LogBuffer.logFormat(TAG, "jump2SysWebview:%s", e.getMessage());
        }
    }

    public static void sendTransitionAction() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "transition");
        // Only a bundle with action "transition" is passed to the client; what it does with it is
        // up to the client.
        PassportManager.getClient().startAction(bundle);
    }

    public static void loginWithWeixin(Activity mActivity) {
        // The app id is registered before the checks. A missing WeChat app and a WeChat API level
        // below MIN_SDK_INT each produce a different toast. Only a supported install receives the
        // SendAuth request, with scope "snsapi_userinfo" and state "video", and its reply is not
        // handled here.
        String WeiXinAppId = PassportManager.getClient().getAccountOps().getWeixinAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, WeiXinAppId, true);
        api.registerApp(WeiXinAppId);
        if (!api.isWXAppInstalled()) {
            PassportManager.getPreferenceStore().showToast(mActivity, AccountRes.String.psdk_weixin_dialog_msg_no_weixin_app);
        } else if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "video";
            api.sendReq(req);
        } else {
            PassportManager.getPreferenceStore().showToast(mActivity, AccountRes.String.psdk_weixin_dialog_msg_weixin_not_support);
        }
    }

    public static void setProtocolText(Activity activity, TextView textview) {
        String protocol = activity.getString(AccountRes.String.psdk_default_protocol);
        String color = PassportManager.getUiConfig().getTextColorPrimary();
        // Falls back to "#0bbe06" when the UI config gives no primary color. Color.parseColor
        // throws IllegalArgumentException on a malformed configured value.
        if (TextUtils.isEmpty(color)) {
            color = "#0bbe06";
        }
        PassportUtils.setColoredText(textview, protocol, Color.parseColor(color));
    }

    public static void setOperatorProtocolText(Activity activity, TextView textview) {
        String protocol;
        // Operator type 2 picks the cucc protocol text, and every other type picks the cmcc text.
        if (LoginFlow.getInstance().getOperatorType() == 2) {
            protocol = activity.getString(AccountRes.String.psdk_default_protocol_witi_cucc);
        } else {
            protocol = activity.getString(AccountRes.String.psdk_default_protocol_witi_cmcc);
        }
        String color = PassportManager.getUiConfig().getTextColorPrimary();
        if (TextUtils.isEmpty(color)) {
            color = "#0bbe06";
        }
        PassportUtils.setColoredText(textview, protocol, Color.parseColor(color));
    }

    public static void startVerificationPhoneActivity(int which, String title) {
        Context context = PassportManager.getApplicationContext();
        Intent intent = new Intent();
        // The target class is named by a string, so it is resolved at runtime within this app's
        // package. The new-task flag is needed because the application context starts it.
        intent.setClassName(context.getPackageName(), "org.velreren.android.video.ui.account.dialog.VerificationPhoneActivity");
        intent.putExtra("which", which);
        intent.putExtra("msg", title);
        intent.addFlags(268435456);
        context.startActivity(intent);
    }

    public static void showLogoutDialog(Context context, final ModuleCallback callback) {
        // Only a FragmentActivity shows the dialog. For any other context nothing appears and the
        // callback is never called.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            LogoutDialog logoutDialog = new LogoutDialog();

            logoutDialog.setRightClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The confirming right-hand button reports success with a null result, so the
                    // callback must be non-null by the time it is clicked.
                    callback.onSuccess(null);
                }
            });
            logoutDialog.show(activity.getSupportFragmentManager(), "logoutdialogfragment");
        }
    }

    public static void openCaptchaPage(final Activity activity, Fragment fragment, int requestCode) {
        UserInfo.LoginResponse response = PassportManager.getCurrentUser().getLoginResponse();
        // Login state comes from passport module request 100. When logged out, uid and username
        // stay empty strings in the URL.
        boolean isLogin = (Boolean) ModuleManager.getInstance().getPassportModule().
                getDataFromModule(PassportExBean.obtain(100));
        String uid = "";
        String uname = "";
        if (isLogin) {
            uid = response.getUserId();
            uname = response.nickname;
        }
        String api = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(309));
        FingerPrintExBean bean = new FingerPrintExBean(101);
        bean.context = PassportManager.getApplicationContext();
        // The dfp here comes from the fingerprint module (request 101), not from the client params
        // used by isDeviceInfoReady.
        String dfp = (String) ModuleManager.getInstance().getFingerprintModule().getDataFromModule(bean);
        String device_id = PassportManager.getClientParams().getDeviceId();
        String qc5 = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(308));
        String url;
        int type;
        // request codes between 1500 and 1900 open the page without the title bar
        if (requestCode > 1500 && requestCode < 1900) {
            url = "https://www.video.example/login/mobile/captcha?nobar=1" + ("&uid=" + uid + "&username=" + uname + "&api=" + api + "&dfp=" + dfp + "&device_id=" + device_id + "&qc5=" + qc5);
            type = 2;
        } else {
            url = "https://www.video.example/login/mobile/captcha" + ("?uid=" + uid + "&username=" + uname + "&api=" + api + "&dfp=" + dfp + "&device_id=" + device_id + "&qc5=" + qc5);
            type = 1;
        }
        Intent intent = new Intent(activity, PWebViewActivity.class);
        intent.putExtra("H5TYPE", type);
        intent.putExtra("H5URL", url);
        intent.putExtra("H5TITLE", activity.getString(AccountRes.String.psdk_slide_to_verify));
        // Starting from the fragment sends the result to its onActivityResult with the same
        // requestCode.
        if (fragment != null){
            fragment.startActivityForResult(intent, requestCode);
        }
        else  {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openModifyPhonePage(Context context) {
        // The change-phone page is wrapped by buildSecurityUrl, so the web login state is set up
        // before the redirect.
        String url = buildSecurityUrl("https://m.video.example/m5/security/verifyPhone.html?isHideNav=1&f=CHANGEPHONE");
        PWebViewActivity.start(context, url, context.getString(AccountRes.String.psdk_modify_phone_num_title));
    }

    public static String buildSecurityUrl(String securityUrl) {
        // Starts from the user page. A non-empty cookie from passport module request 102 adds
        // overwrite=1 and authcookie; otherwise logout=1 is added.
        StringBuilder url = new StringBuilder("https://m.video.example/user.html?from=video");
        String cookie = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(102));
        if (!TextUtils.isEmpty(cookie)) {
            url.append("&overwrite=1&authcookie=").append(cookie);
        } else {
            url.append("&logout=1");
        }
        // The target is URL-encoded into redirect_url. For example, with cookie "abc" the result
        // is "...from=video&overwrite=1&authcookie=abc&redirect_url=" followed by the encoded
        // target.
        url.append("&redirect_url=").append(URLEncoder.encode(securityUrl));
        return url.toString();
    }

    public static void openSlideVerifyPage(Activity activity, Fragment fragment, int requestCode, String token, int inspectType) {
        Intent intent = new Intent(activity, PWebViewActivity.class);
        // Inside LiteAccountActivity the page opens without a bar as type 2. Any other activity
        // gets the full page as type 3. In both cases the token is appended.
        if (activity instanceof LiteAccountActivity) {
            intent.putExtra("H5TYPE", 2);
            intent.putExtra("H5URL", "https://security.video.example/static/verifycenter/page/native-slide.html?nobar=1&token=" + token);
        } else {
            intent.putExtra("H5TYPE", 3);
            intent.putExtra("H5URL", "https://security.video.example/static/verifycenter/page/native-slide.html?token=" + token);
        }
        intent.putExtra("H5TITLE", activity.getString(AccountRes.String.psdk_slide_to_secure_detect));
        // The inspect type rides along unchanged so the web page can report which inspection it
        // belongs to.
        intent.putExtra("inspect_request_type", inspectType);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

}
