/*
 * Shows the signed-in account's settings page: name, avatar, email, bound phone, password, primary
 * device, device protection and a fingerprint login switch. It finishes the activity whenever no
 * user is logged in. refreshUi is the hub: it fills rows from the session, then starts requests
 * whose callbacks fill labels and set click handlers. Device info and online-device status are
 * cached in MdeviceSession; when a tap finds the cache empty, the page loads the data first and
 * passes a CLICK_ code so the callback can finish the tap. A shared counter keeps one loading
 * dialog across overlapping requests, and protectState carries the protection status from the
 * status code into handleProtectClick.
 */
package org.velreren.android.video.ui.account.mdevice;

import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.PassportUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.AuthCallback;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.StringUtils;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.ModifyPwdCall;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.login.finger.PassportFingerLoginActivity;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.android.video.ui.account.view.ThemeHelper;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.fingerprint.exbean.FingerPrintListener;
import org.velreren.video.module.icommunication.ModuleCallback;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;
import org.velreren.video.module.event.core.BaseUserTracker;

/**
 * 登录后账户信息页
 */
public class PhoneUnderLoginUI extends A_BaseUIPage implements View.OnClickListener {
    public static final String UI_ACTION = "UI_ACTION";

    /**
     * Codes that tell the success callback in loadMdeviceInfo which action to finish once device
     * info arrives. CLICK_NONE only fills the labels, CLICK_NONE_DM reruns refreshProtectItems,
     * and the others replay a row tap. handleProtectClick also takes CLICK_PROTECT or
     * CLICK_LOGIN_PROTECT as its type.
     */
    private static final int CLICK_NONE = 0;
    private static final int CLICK_PROTECT = 1;
    private static final int CLICK_PHONE = 2;
    private static final int CLICK_MDEVICE = 3;
    private static final int CLICK_PASSWORD = 4;
    private static final int CLICK_NONE_DM = 6;
    private static final int CLICK_LOGIN_PROTECT = 7;

    /**
     * Prefix for the LogBuffer entry that FingerResultReceiver writes when reading a broadcast
     * throws.
     */
    public static final String TAG = "PhoneUnderLoginUI: ";

    private View rootView = null;

    private PDraweeView phoneAvatar;
    private TextView usernameText;

    private TextView bindPhoneText;
    private LinearLayout bindPhoneLayout;
    private View userPwdLayout;
    private View userProtectLayout;
    private View bindPhoneArrow;
    private TextView pwdSetText;
    private TextView protectOpenText;

    private View mdeviceLayout;
    private TextView mdeviceSetText;

    private View emailLayout;
    private TextView emailSetText;
    private View mdeviceLine;

    private PTextView loginProtectLine;
    private PLinearLayout loginProtectLayout;

    private PLinearLayout fingerSwitchLayout;
    private PTextView fingerText;
    /**
     * Created once and reused. It is registered when the view is created and unregistered in
     * onDestroyView.
     */
    private FingerResultReceiver fingerReceiver;

    /**
     * Number of requests in flight that called showLoading. The dialog is shown when the count
     * rises from 0 and dismissed when it returns to 0.
     */
    private AtomicInteger loadingCount = new AtomicInteger();

    /**
     * Protection status read by handleProtectClick. It holds 0 until a status arrives, then 1, 2
     * or 3.
     */
    private int protectState;
    /**
     * Tracker that finishes the activity if the user logs out while the page is shown. It is null
     * while the page is hidden and after the view is destroyed.
     */
    private BaseUserTracker userChangeListener;

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_under_login_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Every later step reads rootView or the fields set by findViews, so those come first.
        // With nobody logged in, the activity finishes and no listener, tracker or receiver is set
        // up.
        if (!PassportManager.isLogin()) {
            activity.finish();
        } else {
            findViews();
            initClickListeners();
            hideSnsViews();
            refreshUi();
            registerUserListener();
            Pingback2.sendPage(getPageTag());
            ThemeHelper.applyThemeToActivity(activity);
            registerFingerReceiver();
        }
    }


    private void registerFingerReceiver(){
        if(fingerReceiver == null){
            fingerReceiver = new FingerResultReceiver();
        }
        // Registered with LocalBroadcastManager, so only in-process local broadcasts with this
        // action reach the receiver.
        LocalBroadcastManager.getInstance(activity).registerReceiver(fingerReceiver, new IntentFilter("IPassport.BroadCast.Finger.Register"));
    }

    private void unregisterFingerReceiver(){
        if(fingerReceiver != null){
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(fingerReceiver);
        }
    }

    /**
     * Turns the fingerprint switch on when a local broadcast reports a successful setup. Any other
     * result value leaves the switch as it is.
     */
    private class FingerResultReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the page is detached or without an intent; such calls
            // are dropped before fingerText is touched.
            if(!isAdded() || activity == null || intent == null){
                return;
            }
            try{
                String result = intent.getStringExtra("KEY_FINGER_RESULT");
                if("FINGER_SET_RESULT_SUCCESS".equals(result)){
                    fingerText.setSelected(true);
                }
            }catch (Exception e){
                LogBuffer.log(TAG, e.getMessage());
            }
        }
    }

    private String getPageTag() {
        return "setting_account";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the page again rebuilds every row from current session data and starts a fresh
        // user tracker. Hiding it releases the tracker, so a logout while the page is hidden does
        // not finish the activity through this page.
        if (!hidden) {
            refreshUi();
            registerUserListener();
        } else {
            bindActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the user tracker and then the finger receiver, so neither outlives the view.
        bindActivity();
        unregisterFingerReceiver();
    }

    private void registerUserListener() {
        // Each call replaces the field with a new tracker. onUserChanged finishes the activity
        // only when the change leaves no user logged in, so switching to another logged-in user
        // keeps the page open.
        userChangeListener = new BaseUserTracker() {
            @Override
            protected void onUserChanged(UserInfo newUser, UserInfo lastUser) {
                if (!PassportManager.isLogin()) {
                    activity.finish();
                }
            }
        };
    }

    /**
     * Releases and clears the user tracker. A second call while the field is null does nothing.
     */
    private void bindActivity() {
        if (userChangeListener != null) {
            userChangeListener.release();
            userChangeListener = null;
        }
    }

    public boolean findViews() {
        // Caches every view the page touches, and each cast assumes the layout uses that type.
        // onViewCreated ignores the false result.
        usernameText = (TextView) rootView.findViewById(R.id.tv_username);
        phoneAvatar = (PDraweeView) rootView.findViewById(R.id.iv_phone_avatar);
        bindPhoneText = (TextView) rootView.findViewById(R.id.tv_bind_phone);
        bindPhoneLayout = (LinearLayout) rootView.findViewById(R.id.bind_phone_layout);
        userPwdLayout = rootView.findViewById(R.id.ll_user_pwd);
        userProtectLayout = rootView.findViewById(R.id.ll_user_protect);
        bindPhoneArrow = rootView.findViewById(R.id.tv_bind_phone_arrow);
        pwdSetText = (TextView) rootView.findViewById(R.id.tv_pwdset);
        protectOpenText = (TextView) rootView.findViewById(R.id.tv_open_protect);
        mdeviceLayout = rootView.findViewById(R.id.ll_user_device);
        mdeviceSetText = (TextView) rootView.findViewById(R.id.tv_mdset);
        emailLayout = rootView.findViewById(R.id.ll_user_email);
        emailSetText = (TextView) rootView.findViewById(R.id.tv_emailset);
        mdeviceLine = rootView.findViewById(R.id.line_mdevice);
        loginProtectLine = (PTextView) rootView.findViewById(R.id.line_login_protect);
        loginProtectLayout = (PLinearLayout) rootView.findViewById(R.id.ll_login_protect);
        fingerSwitchLayout = (PLinearLayout) rootView.findViewById(R.id.ll_login_finger_switch);
        fingerText = (PTextView) rootView.findViewById(R.id.ll_login_finger_text);
        return false;
    }

    public boolean initClickListeners() {
        bindClick(R.id.edit_info_layout);
        bindClick(R.id.bind3rd_layout);

        // The logout row gets this listener only when the UI config shows it; otherwise the row is
        // hidden.
        if (PassportManager.getUiConfig().isLogoutVisible()) {
            bindClick(R.id.phone_my_setting_exit_login);
        } else {
            if (null != rootView) {
                rootView.findViewById(R.id.phone_my_setting_exit_login).setVisibility(View.GONE);
            }
        }

        return false;
    }

    private void bindClick(int viewId) {
        // Ids missing from the layout are skipped instead of causing a null dereference.
        if (rootView != null && rootView.findViewById(viewId) != null) {
            rootView.findViewById(viewId).setOnClickListener(this);
        }
    }


    @Override
    public void onClick(View view) {
        // Handles the rows bound through bindClick plus the fingerprint switch, which refreshUi
        // binds to this listener. The other rows have their own anonymous listeners.
        int viewId = view.getId();
        if (viewId == R.id.edit_info_layout) {
            //更改个人信息
            Pingback2.sendPageWithSeat("setting_account_info", getPageTag());
            activity.showPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal(), 0);
        } else if (viewId == R.id.bind3rd_layout) {
            //第三方列表
            activity.goToPage(PhoneAccountActivity.UiId.SNSBINDLIST.ordinal());

        } else if (viewId == R.id.phone_my_setting_exit_login) {
            //退出登陆
            Pingback2.sendPageWithSeat("settings_logout", "settings");
            logout();
        }else if(viewId == R.id.ll_login_finger_switch){
            onFingerSwitchClick();
        }
    }


    /**
     * 点击设备保护入口
     */
    private void handleProtectClick(int type) {
        if (type == CLICK_PROTECT) {
            //账户管理
            Pingback2.sendPageWithSeat("dev_admin", getPageTag());
        } else if (type == CLICK_LOGIN_PROTECT) {
            //登录保护，点击设备保护入口
            Pingback2.sendPageWithSeat("dev_protin", getPageTag());
        }
        // 直接从已经加载的信息显示
        if (MdeviceSession.getInstance().getMdeviceInfo() == null) {
            // With no cached device info, the info is loaded first. The loadMdeviceInfo callback
            // then calls this method again with the same type, and that call takes the else
            // branch.
            loadMdeviceInfo(type);
        } else {
            // protectState is set by refreshProtectItems (2) and by each loadOnlineDeviceInfo
            // answer (1 or 3).
            Bundle bundle;
            switch (protectState) {
                case 3: // 设备管理保护-未保护
                case 1: // 设备管理保护-已开启
                    // States 1 and 3 open the management page directly, with isNeedRefreshData set
                    // to false in the bundle. CLICK_PROTECT goes to ACCOUNT_PROTECT and
                    // CLICK_LOGIN_PROTECT goes to TRUST_DEVICE; any other type opens nothing.
                    bundle = new Bundle();
                    bundle.putBoolean("isNeedRefreshData", false);
                    if (type == CLICK_PROTECT) {
                        // 账户管理
                        activity.showPage(PhoneAccountActivity.UiId.ACCOUNT_PROTECT.ordinal(), bundle);
                    } else if (type == CLICK_LOGIN_PROTECT) {
                        // 登录保护
                        activity.showPage(PhoneAccountActivity.UiId.TRUST_DEVICE.ordinal(), bundle);
                    }
                    break;

                case 2: // 设备管理保护-未开启
                    // Protection is not opened yet. A rooted device gets an error dialog and stops
                    // here. Otherwise, a phone number that is invalid for the stored area code
                    // sends the user to bind one first. A valid number shows a confirm dialog
                    // whose confirm button starts phone verification.
                    if (PassportUtils.isRooted()) {
                        ConfirmDialog.showErrorDialog(activity, getString(R.string.psdk_account_phonenumber_root), null, "");
                    } else {
                        String phoneNumber = PassportSession.getUserPhone();
                        if (!StringUtils.isPhoneNumberValid(PassportSession.getUserAreaCode(), phoneNumber)) {
                            activity.pushPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), null);
                        } else {
                            Pingback2.sendPage("dev_verify");
                            ConfirmDialog.createDialogWithListeners(activity,
                                    getString(R.string.psdk_frequent_operation_tip),
                                    getString(R.string.psdk_device_management_tip),
                                    getString(R.string.psdk_btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Pingback2.sendPageWithSeat("dev_verifycncl", "dev_verify");
                                        }
                                    }, getString(R.string.psdk_please_verify_phone),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Pingback2.sendPageWithSeat("dev_verifygo", "dev_verify");
                                            // The verify type stored in the session depends on the
                                            // entry: 1 for the account-protect row and 5 for any
                                            // other type, here the login-protect row.
                                            if (type == CLICK_PROTECT) {
                                                MdeviceSession.getInstance().setVerifyType(1);
                                            } else {
                                                MdeviceSession.getInstance().setVerifyType(5);
                                            }
                                            Bundle bundle = new Bundle();
                                            // The phone number is read from the session again at
                                            // confirm time, not captured when the dialog opens.
                                            bundle.putString("phoneNumber", PassportSession.getUserPhone());
                                            activity.pushPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(), bundle);
                                        }
                                    });
                        }
                    }
                    break;
            }
        }
    }

    private void openPasswordVerify() {
        // The modify-password call is stored in MdeviceSession before the inspection page opens.
        // The bundle carries the user's phone, email and area code from the session, with page
        // action 11.
        MdeviceSession.getInstance().setModifyPwdCall(ModifyPwdCall.createFrom(4));
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", PassportSession.getUserPhone());
        bundle.putString("email", PassportSession.getUserEmail());
        bundle.putString("areaCode", PassportSession.getUserAreaCode());
        bundle.putInt("page_action_vcode", 11);
        activity.showPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshUi() {
        // Hides any keyboard left open, then rebuilds every row. This runs on creation, on each
        // reshow and from the fingerprint callback below, and each run replaces the click
        // listeners instead of adding more.
        PassportHelper.hideSoftInput(activity);
        if (!PassportManager.isLogin()) {
            activity.finish();
        } else {
            // 刷新用户名、头像、电话号码设置项
            refreshUserInfo();
            loadBindInfo();
            // Primary-device branch: the row and its divider appear, and device info is requested
            // at once with CLICK_NONE so its callback fills the device label and the phone row.
            if (PassportHelper.isPrimaryDeviceReady()) {
                mdeviceLayout.setVisibility(View.VISIBLE);
                mdeviceLine.setVisibility(View.VISIBLE);
                mdeviceLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap opens the primary-device page from the cache, or loads the info
                        // first and lets the CLICK_MDEVICE case open the page.
                        if (MdeviceSession.getInstance().getMdeviceInfo() == null) {
                            loadMdeviceInfo(CLICK_MDEVICE);
                        } else {
                            PhonePrimaryDeviceUI.openPrimaryDevicePage(activity, MdeviceSession.getInstance().getMdeviceInfo());
                        }
                    }
                });

                // This request runs on every refresh even when the cache is filled, so the labels
                // follow the server. On a first visit refreshProtectItems below can start a second
                // request while this one is pending, and loadingCount keeps one dialog for both.
                loadMdeviceInfo(CLICK_NONE);
                userPwdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (MdeviceSession.getInstance().getMdeviceInfo() == null) {
                            // With an empty cache, the password tap loads device info first, and
                            // the CLICK_PASSWORD case then opens verification.
                            loadMdeviceInfo(CLICK_PASSWORD);
                        } else {
                            openPasswordVerify();
                        }
                    }
                });

            } else {
                // Without a device fingerprint the ask above only starts its fetch; the rows come
                // once it ends.
                FingerPrintExBean dfpAsk = new FingerPrintExBean(104);
                dfpAsk.context = PassportManager.getApplicationContext();
                dfpAsk.listener = new FingerPrintListener() {
                    @Override
                    public void onSuccess(String fingerPrint) {
                        // Readiness is checked again because a success alone is not enough.
                        // refreshUi is posted to the view's main-thread queue and runs only while
                        // the page is attached. Once the device is ready, the rerun takes the
                        // primary-device branch, so this request is not repeated from there.
                        if (PassportHelper.isPrimaryDeviceReady()) {
                            rootView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        refreshUi();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(String message) {
                    }
                };
                ModuleManager.getInstance().getFingerprintModule().getDataFromModule(dfpAsk);
                // Without primary-device readiness, the row and divider are hidden and password
                // taps go straight to verification. The phone row is filled here from the session
                // instead of by the device-info callback.
                mdeviceLayout.setClickable(false);
                mdeviceLayout.setVisibility(View.GONE);
                mdeviceLine.setVisibility(View.GONE);
                userPwdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPasswordVerify();
                    }
                });

                String phone = PassportSession.getUserPhone();
                // An empty session phone shows the not-bound label, and a tap on the row leads to
                // email verification.
                if (TextUtils.isEmpty(phone)) {
                    bindPhoneText.setText(activity.getString(R.string.psdk_phone_my_account_user_not_bind));
                    bindPhoneArrow.setVisibility(View.VISIBLE);
                    bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPageWithSeat("setting_account_phone", getPageTag());
                            openEmailVerify();
                        }
                    });

                } else {
                    // The area code comes from the current user here, while the device-info
                    // callback uses the one in MdeviceInfo. A bound number makes the row inert and
                    // hides its arrow.
                    bindPhoneText.setText(maskPhoneNumber(PassportManager.getCurrentUser().getAreaCode(), PassportSession.getUserPhone()));
                    bindPhoneLayout.setClickable(false);
                    bindPhoneArrow.setVisibility(View.GONE);
                }
            }

            // Runs in both branches. Protection rows depend on secure-device readiness, not
            // primary-device readiness.
            refreshProtectItems();

            // 刷新 邮箱信息
            if (!PassportManager.getUiConfig().isEmailEnabled() || !PassportManager.getUiConfig().isEmailSwitchOn()) {
                // The email row and its divider are hidden unless the UI config both enables email
                // and has its email switch on.
                rootView.findViewById(R.id.ll_user_email).setVisibility(View.GONE);
                rootView.findViewById(R.id.line_email).setVisibility(View.GONE);
            }


            // ------------- 指纹登录开关 ---------------
            boolean phoneSupportFinger = com.iqiyi.passportsdk.thirdparty.fingerprint.FingerLoginHelper.isPhoneSupportFinger();
            // The row is shown only on devices that support fingerprints. Its on or off state is
            // then set asynchronously by initFingerLogin.
            if(phoneSupportFinger) {
                fingerSwitchLayout.setVisibility(View.VISIBLE);
                initFingerLogin();
                fingerSwitchLayout.setOnClickListener(this);
            }
        }
    }

    private void onFingerSwitchClick(){
        if(!isAdded()){
            return;
        }
        // The switch state lives in the selected flag of fingerText, where selected means enabled.
        // A tap on an enabled switch asks to turn it off, and a tap on a disabled one starts
        // setup.
        if(fingerText.isSelected()){
            confirmLogoutFinger();
        }else{
            startFingerLogin();
        }
    }

    private void startFingerLogin() {
        // Setup runs in its own activity under request code 1000. onActivityResult here only calls
        // super, so on this page the switch is turned on only by FingerResultReceiver.
        PassportFingerLoginActivity.startForResult(activity, 1000);
    }

    private void confirmLogoutFinger(){
        if(!isAdded()){
            return;
        }
        // Cancel has an empty listener. OK shows the activity's loading dialog directly, not
        // through loadingCount, and each of the three outcomes below dismisses it.
        ConfirmDialog.createDialogWithListeners(activity, "", activity.getString(R.string.psdk_confirm_logout_finger), activity.getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, activity.getString(R.string.psdk_btn_OK), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLoading((String)null);
                FingerLoginHelper.logoutFinger(new AuthCallback() {
                    @Override
                    public void onSuccess() {
                        if(isAdded()){
                            activity.dismissLoading();
                            // View updates are posted to the message queue of fingerText, so they
                            // run on the main thread whichever thread delivers the callback. On
                            // success the switch goes off and FingerLoginHelper is told
                            // fingerprint login is disabled.
                            fingerText.post(new Runnable() {
                                @Override
                                public void run() {
                                    fingerText.setSelected(false);
                                    PassportManager.getPreferenceStore().showToast(PassportManager.getApplicationContext(), activity.getString(R.string.psdk_logout_finger_success));
                                    FingerLoginHelper.setFingerEnabled(false);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String code, String message) {
                        if(isAdded()){
                            activity.dismissLoading();
                            fingerText.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the switch is set back on and a failure toast is
                                    // shown. The enabled flag in FingerLoginHelper is not changed.
                                    fingerText.setSelected(true);
                                    PassportManager.getPreferenceStore().showToast(PassportManager.getApplicationContext(), activity.getString(R.string.psdk_logout_finger_failed));
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel() {
                        if(isAdded()){
                            // On cancel the loading dialog is dismissed and a network-error toast
                            // is shown, with the switch left untouched.
                            activity.dismissLoading();
                            PassportManager.getPreferenceStore().showToast(PassportManager.getApplicationContext(), activity.getString(R.string.psdk_net_err));
                        }
                    }
                });
            }
        });
    }

    private void initFingerLogin() {
        boolean isFidoEnable = RegisterManager.getInstance().isFidoEnable();
        // op is 1 when FIDO is enabled locally and 2 otherwise. Success turns the switch on,
        // failure shows the row with the switch off, and cancel hides the whole row even though
        // refreshUi has just shown it.
        int op = isFidoEnable ? 1 : 2;
        RegisterManager.getInstance().updateFidoSwitch(op, new AuthCallback() {
            @Override
            public void onSuccess() {
                fingerSwitchLayout.setVisibility(View.VISIBLE);
                fingerText.setSelected(true);
            }

            @Override
            public void onFailed(String code, String message) {
                fingerSwitchLayout.setVisibility(View.VISIBLE);
                fingerText.setSelected(false);
            }

            @Override
            public void onCancel() {
                fingerSwitchLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 获取第三方绑定信息
     */
    private void loadBindInfo() {
        // Only cached login data changes; no view on this page reads the answer.
        PassportApi.requestBindInfo(new HttpCallback<UserBindInfo>() {
            @Override
            public void onSuccess(final UserBindInfo data) {
                applyBindInfo(data);
            }

            public void applyBindInfo(final UserBindInfo data) {
                // Only the bind type is copied into the cached login response. Errors are
                // ignored, so the previous state remains.
                PassportManager.getCurrentUser().getLoginResponse().bindType = data.bindType;
            }

            @Override
            public void onError(Object response) {
            }
        });
    }

    /**
     * 加载安全中心设备信息
     */
    private void loadMdeviceInfo(final int clickWhat) {
        showLoading();
        // The phone text is hidden while the request runs and reappears only on the success path.
        // After an error it stays hidden, and the phone row becomes a retry button.
        bindPhoneText.setVisibility(View.GONE);
        MdeviceRequests.requestMdeviceInfo(new HttpCallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo info) {
                applyMdeviceInfo(info);
            }

            public void applyMdeviceInfo(MdeviceInfo info) {
                if (info == null) {
                    // A null body is handled the same way as a failed request.
                    onError(null);
                } else {
                    // The cache is filled before the attached check, so an answer that lands after
                    // the page is gone is still kept for later use.
                    MdeviceSession.getInstance().setMdeviceInfo(info);
                    if (!isAdded()) {
                        return;
                    }

                    hideLoading();

                    // accountState selects the primary-device label: 1 and 2 each have their own
                    // text, and 3 shows the generic set label. Any other value leaves the label as
                    // it was.
                    if (MdeviceSession.getInstance().getMdeviceInfo().accountState == 1) {
                        mdeviceSetText.setText(R.string.psdk_account_primarydevice_benji);
                    } else if (MdeviceSession.getInstance().getMdeviceInfo().accountState == 2) {
                        mdeviceSetText.setText(R.string.psdk_account_primarydevice_nobenji);
                    } else if (MdeviceSession.getInstance().getMdeviceInfo().accountState == 3) {
                        mdeviceSetText.setText(R.string.psdk_phone_my_account_user_set);
                    }

                    bindPhoneText.setVisibility(View.VISIBLE);

                    String phone = PassportSession.getUserPhone();
                    if (TextUtils.isEmpty(phone)) {
                        bindPhoneText.setText(activity.getString(R.string.psdk_phone_my_account_user_not_bind));
                        bindPhoneArrow.setVisibility(View.VISIBLE);
                        bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Pingback2.sendPageWithSeat("setting_account_phone", getPageTag());
                                openEmailVerify();
                            }
                        });

                    } else {
                        // The number is masked with the area code from MdeviceInfo. A tap leads to
                        // phone verification only when device info is ready; otherwise the row is
                        // inert and its arrow hidden.
                        bindPhoneText.setText(maskPhoneNumber(info.areaCode, phone));
                        bindPhoneArrow.setVisibility(View.VISIBLE);
                        if (PassportHelper.isDeviceInfoReady()) {
                            bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendPageWithSeat("setting_account_phone", getPageTag());
                                    openPhoneVerify();
                                }
                            });

                        } else {
                            bindPhoneLayout.setClickable(false);
                            bindPhoneArrow.setVisibility(View.GONE);
                        }
                    }

                    // Finishes the action that needed the info. For example, a password tap with
                    // an empty cache calls loadMdeviceInfo(CLICK_PASSWORD), and this switch then
                    // calls openPasswordVerify. For CLICK_PHONE, the empty-phone check picks email
                    // or phone verification.
                    switch (clickWhat) {
                        case CLICK_NONE:
                            // do nothing
                            break;
                        case CLICK_PROTECT:
                            handleProtectClick(CLICK_PROTECT);
                            break;
                        case CLICK_PHONE:
                            if (TextUtils.isEmpty(phone)) {
                                // 提示绑定邮箱
                                openEmailVerify();
                            } else {
                                // 提示绑定手机
                                openPhoneVerify();
                            }
                            break;
                        case CLICK_MDEVICE:
                            PhonePrimaryDeviceUI.openPrimaryDevicePage(activity, MdeviceSession.getInstance().getMdeviceInfo());
                            break;
                        case CLICK_NONE_DM:
                            // The cache is filled now, so refreshProtectItems takes a non-loading
                            // branch and cannot start another device-info request.
                            refreshProtectItems();
                            break;
                        case CLICK_PASSWORD:
                            openPasswordVerify();
                            break;
                        case CLICK_LOGIN_PROTECT:
                            handleProtectClick(CLICK_LOGIN_PROTECT);
                            break;
                    }

                }
            }

            @Override
            public void onError(Object response) {
                if (isAdded()) {
                    hideLoading();
                    // On failure the phone row becomes a retry that loads with CLICK_PHONE. A
                    // successful retry then goes on to email or phone verification.
                    bindPhoneLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendPageWithSeat("setting_account_phone", getPageTag());
                            loadMdeviceInfo(CLICK_PHONE);
                        }
                    });
                }
            }
        });
    }

    private void openEmailVerify() {
        // Email-only verification with page action 2, used by the phone row when no phone is
        // bound.
        Bundle bundle = new Bundle();
        bundle.putString("email", PassportSession.getUserEmail());
        bundle.putInt("page_action_vcode", 2);
        activity.showPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    private void openPhoneVerify() {
        Bundle bundle = new Bundle();
        // Unlike openEmailVerify, this bundle also carries the phone and area code, read from the
        // session at tap time, with page action 7.
        bundle.putString("phoneNumber", PassportSession.getUserPhone());
        bundle.putString("areaCode", PassportSession.getUserAreaCode());
        bundle.putString("email", PassportSession.getUserEmail());
        bundle.putInt("page_action_vcode", 7);
        activity.showPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * 在线设备查询
     */
    private void loadOnlineDeviceInfo(final boolean isClick, final int type) {
        // isClick is true when a protect-row tap found no cached status; the tap type is then
        // replayed through handleProtectClick once the status is in. refreshProtectItems passes
        // false and -1 only to show the status.
        showLoading();

        MdeviceRequests.requestOnlineDevices(new HttpCallback<OnlineDeviceInfo>() {
            @Override
            public void onSuccess(OnlineDeviceInfo data) {
                applyOnlineDeviceInfo(data);
            }

            public void applyOnlineDeviceInfo(OnlineDeviceInfo data) {
                if (data == null) {
                    onError(null);
                } else {
                    // The status is cached before the attached check, so a late answer still fills
                    // MdeviceSession.
                    MdeviceSession.getInstance().setOnlineDeviceInfo(data);
                    if (!isAdded()) {
                        return;
                    }

                    hideLoading();

                    // The label, color, protectState and the session's device-management value
                    // follow each answer, whether the status query or a click asked: 1 means
                    // protected, 3 means not protected.
                    if (MdeviceSession.getInstance().getOnlineDeviceInfo().openProtect) {
                        protectOpenText.setText(R.string.psdk_device_management_protect);
                        protectOpenText.setTextColor(Color.parseColor("#0bbe06"));
                        MdeviceSession.getInstance().setDeviceManagement(1);
                        protectState = 1;
                    } else {
                        protectOpenText.setText(R.string.psdk_device_management_not_protect);
                        protectOpenText.setTextColor(Color.parseColor("#eb3f25"));
                        MdeviceSession.getInstance().setDeviceManagement(3);
                        protectState = 3;
                    }

                    // Replaying after the state update means handleProtectClick sees the fresh
                    // protectState, 1 or 3.
                    if (isClick) {
                        handleProtectClick(type);
                    }

                }
            }

            @Override
            public void onError(Object response) {
                // An error leaves protectState and the label as they were, so a later tap acts on
                // the last state that was set.
                if (isAdded()) {
                    hideLoading();
                }
            }
        });
    }

    private void showLoading() {
        // getAndIncrement returns the old value, so only the first of several overlapping calls
        // shows the dialog. For example, two requests move the count from 0 to 1 (dialog shown)
        // and then from 1 to 2. As they end, the count goes from 2 to 1 and then to 0, when the
        // dialog is dismissed.
        if (loadingCount.getAndIncrement() == 0) {
            activity.showLoading(getString(R.string.psdk_loading_wait));
        }
    }

    private void hideLoading() {
        // Each call must match an earlier showLoading. The dialog closes only when the count comes
        // back to exactly 0.
        if (loadingCount.decrementAndGet() == 0) {
            activity.dismissLoading();
        }
    }

    private String maskPhoneNumber(String area_code, String phoneNumberStr) {
        return DisplayFormatter.maskPhoneNumber(area_code, phoneNumberStr);
    }

    private void refreshUserInfo() {
        String userName = PassportSession.getUserName();
        // Falls back to the user account when the session name is empty. If both are empty, the
        // text keeps whatever it already shows.
        if (!StringUtils.isEmpty(userName)) {
            usernameText.setText(userName);
        } else if (!StringUtils.isEmpty(PassportManager.getCurrentUser().getUserAccount())) {
            usernameText.setText(PassportManager.getCurrentUser().getUserAccount());
        }

        String userIcon = PassportSession.getUserIcon();
        // An empty icon string uses the bundled default avatar instead of an image URI.
        if (!StringUtils.isEmpty(userIcon)) {
            phoneAvatar.setImageURI(Uri.parse(userIcon));
        } else {
            phoneAvatar.setImageResource(R.drawable.psdk_my_main_login_img);
        }
        String userEmail = PassportSession.getUserEmail();
        // With an email, the row shows it masked, and a tap opens the web verification page in
        // change-mail mode. Without an email, the row shows the set label and opens the same page
        // in bind-mail mode.
        if (!StringUtils.isEmpty(userEmail)) {
            emailSetText.setText(DisplayFormatter.maskEmail(userEmail));
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendPageWithSeat("setting_account_mail", getPageTag());
                    PWebViewActivity.start(activity, "https://m.video.example/m5/security/verifyMode.html?isHideNav=1&f=CHANGEMAIL");
                }
            });
        } else {
            emailSetText.setText(R.string.psdk_phone_my_account_user_set);
            emailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pingback2.sendPageWithSeat("setting_account_mail", getPageTag());
                    PWebViewActivity.start(activity, "https://m.video.example/m5/security/verifyMode.html?isHideNav=1&f=BINDMAIL");
                }
            });
        }
    }

    private void hideSnsViews() {
        // Hides the third-party binding row and its divider. This runs only in onViewCreated, and
        // refreshUi never shows them again.
        rootView.findViewById(R.id.bind3rd_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.line_snslist).setVisibility(View.GONE);
    }

    private void logout() {
        //退出登录
        final ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();
        // Asks the passport module to log out, with this activity as context. Only the success
        // callback is handled: it finishes the activity, records the settings page and logout as
        // the login flow's page and action sources, then sends a follow-up request to the same
        // module.
        PassportExBean mPassportExBean = PassportExBean.obtain(214);
        mPassportExBean.context = activity;
        passportModule.sendDataToModule(mPassportExBean, new ModuleCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                activity.finish();
                LoginFlow.getInstance().setPageSource("wd_settings");
                LoginFlow.getInstance().setActionSource("settings_logout");
                passportModule.sendDataToModule(PassportExBean.obtain(201));
            }
        });
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean bResult = false;
        // The back key is consumed and closes the whole activity. Every other key returns false so
        // the host can handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bResult = true;
            Pingback2.sendPageWithSeat("settings_account_back", getPageTag());
            if (activity != null) {
                activity.finish();
            }
        }
        return bResult;
    }

    private void refreshProtectItems() {
        // Protection rows need secure-device readiness. Without it, both rows and the
        // login-protect divider are hidden and made non-clickable.
        if (PassportHelper.isSecureDeviceReady()) {
            if (MdeviceSession.getInstance().getMdeviceInfo() == null) {
                // With an empty cache, device info is loaded with CLICK_NONE_DM, and that callback
                // reruns this method.
                loadMdeviceInfo(CLICK_NONE_DM);
            } else if (MdeviceSession.getInstance().getMdeviceInfo().accountState == 2) {
                // accountState 2 hides both protection rows and the login-protect divider.
                userProtectLayout.setClickable(false);
                userProtectLayout.setVisibility(View.GONE);
                loginProtectLayout.setClickable(false);
                loginProtectLayout.setVisibility(View.GONE);
                loginProtectLine.setVisibility(View.GONE);
            } else {
                userProtectLayout.setVisibility(View.VISIBLE);
                loginProtectLayout.setVisibility(View.VISIBLE);
                loginProtectLine.setVisibility(View.VISIBLE);
                userProtectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPageWithSeat("setting_account_accguard", getPageTag());
                        // A tap with no cached online status loads it first and replays the tap.
                        // With a cached status, it acts on protectState at once.
                        if (MdeviceSession.getInstance().getOnlineDeviceInfo() == null) {
                            loadOnlineDeviceInfo(true, CLICK_PROTECT);
                        } else {
                            handleProtectClick(CLICK_PROTECT);
                        }
                    }
                });
                loginProtectLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (MdeviceSession.getInstance().getOnlineDeviceInfo() == null) {
                            loadOnlineDeviceInfo(true, CLICK_LOGIN_PROTECT);
                        } else {
                            handleProtectClick(CLICK_LOGIN_PROTECT);
                        }
                    }
                });
                // 查询并显示设备保护的当前状态
                if (MdeviceSession.getInstance().getMdeviceInfo().accountState == 1) {
                    loadOnlineDeviceInfo(false, -1);
                } else {
                    protectOpenText.setText(R.string.psdk_device_management_not_open);
                    protectOpenText.setTextColor(Color.parseColor("#eb3f25"));
                    MdeviceSession.getInstance().setDeviceManagement(2);
                    protectState = 2;
                }

            }
        } else {
            userProtectLayout.setClickable(false);
            userProtectLayout.setVisibility(View.GONE);
            loginProtectLine.setVisibility(View.GONE);
            loginProtectLayout.setClickable(false);
            loginProtectLayout.setVisibility(View.GONE);
        }
    }
}
