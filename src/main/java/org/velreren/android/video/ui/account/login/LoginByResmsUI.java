/*
 * Shows a re-login page for the last account used on the device, with its avatar and masked phone
 * number. The submit button starts the SMS-code flow inherited from AbsGetSmsCodeUI through
 * checkPhoneRegistered, and other buttons open help or switch to another login way. At creation it
 * reads whether it was opened from a fingerprint flow, and so either starts fingerprint login or
 * only checks for it. showLastUser fills the inherited phoneNumber and areaCode fields, which
 * getPhoneNumber and the masked display then read.
 */
package org.velreren.android.video.ui.account.login;

import com.iqiyi.passportsdk.utils.StringUtils;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.login.LoginState;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

public class LoginByResmsUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    public static final String PAGE_TAG = "LoginByResmsUI";

    private PDraweeView avatarView;
    private TextView accountNameView;
    protected TextView helpView;
    private TextView changeLoginView;
    private OtherWayView otherWayView;
    private boolean fromFinger = false;

    @Override
    protected int getLayoutId() {
        // Set before the views are built, like the QR page, so code running during creation sees
        // this page as current.
        LoginState.getInstance().setCurrentPage(PAGE_TAG);
        return AccountRes.Layout.psdk_login_resms;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The fingerprint origin must be read before showFingerGuide runs at the end of this
        // method.
        readFingerFrom();
        initViews();
        // This runs after initViews because it writes into avatarView and accountNameView.
        showLastUser();
        PassportManager.getClient().getPageLifecycle().onCreate(activity);
        afterViewCreated();
        showFingerGuide(activity);
    }

    protected void showFingerGuide(AccountBaseActivity activity) {
        // When the page came from the fingerprint flow, fingerprint login starts directly;
        // otherwise checkFingerLogin decides whether to offer it.
        if (fromFinger) {
            FingerLoginHelper.startFingerLogin(activity);
        }else {
            FingerLoginHelper.checkFingerLogin(activity, true);
        }
    }

    private void readFingerFrom() {
        Object object = activity.getExtraData();
        if (object instanceof Bundle) {
            // getInt returns 0 for a missing key, so fromFinger stays false unless the key holds
            // exactly 30002. A non-Bundle extra also leaves it false.
            fromFinger = ((Bundle) object).getInt("KEY_FINGER_FROM") == 30002;
        }

    }

    private void showLastUser() {

        ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();

        // This may return null, so every use below checks userInfo first.
        UserInfo userInfo = passportModule.getDataFromModule(PassportExBean.create(101));

        // With no user or an empty icon, the default login image is used.
        if (userInfo != null && !StringUtils.isEmpty(userInfo.getLastIcon())) {
            avatarView.setImageURI(Uri.parse(userInfo.getLastIcon()));

        } else {
            avatarView.setImageResource(AccountRes.Drawable.psdk_my_main_login_img);
        }

        // The session's last phone number wins. Otherwise the stored account is used, and if both
        // are missing, phoneNumber keeps its earlier value.
        String lastUserPhoneNum = PassportSession.getLastUserPhoneNum();
        if (!TextUtils.isEmpty(lastUserPhoneNum)) {
            phoneNumber = lastUserPhoneNum;
        } else if (userInfo != null) {
            // As in the icon branch above, userInfo is null-checked here.
            phoneNumber = userInfo.getUserAccount();
        }
        // The area code keeps its earlier value when there is no stored user.
        areaCode = userInfo != null ? userInfo.getAreaCode() : areaCode;
        accountNameView.setText(maskedPhoneNumber());
    }

    private String maskedPhoneNumber() {
        return DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
    }

    @Override
    public void initViews() {
        TextView mProtocolTv = rootView.findViewById(AccountRes.Id.psdk_tv_protocol);
        PassportHelper.setProtocolText(activity, mProtocolTv);
        avatarView = rootView.findViewById(AccountRes.Id.phone_avatar_icon);
        accountNameView = rootView.findViewById(AccountRes.Id.tv_relogin_name);
        submitButton = rootView.findViewById(AccountRes.Id.tv_submit);
        changeLoginView = rootView.findViewById(AccountRes.Id.tv_chg_login);
        helpView = rootView.findViewById(AccountRes.Id.tv_help);

        submitButton.setOnClickListener(this);
        changeLoginView.setOnClickListener(this);
        if (PassportManager.getUiConfig().isHelpEnabled()) {
            helpView.setOnClickListener(this);
        } else {
            // The separator line is hidden along with the help link so no stray divider is left.
            rootView.findViewById(AccountRes.Id.line_help).setVisibility(View.GONE);
            helpView.setVisibility(View.GONE);
        }

        otherWayView = rootView.findViewById(AccountRes.Id.other_way_view);
        otherWayView.setFragment(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountRes.Id.tv_submit) {
            Pingback2.sendClick("sl_login", getRpage());
            // Starts the inherited flow, which uses the phone number filled in by showLastUser.
            checkPhoneRegistered();
        } else if (id == AccountRes.Id.tv_chg_login) {
            Pingback2.sendClick("psprt_other", getRpage());
            // Switches to phone login through the other-way view instead of changing this page's
            // number.
            otherWayView.openPhoneLogin(activity);
        } else if (id == AccountRes.Id.tv_help) {
            Pingback2.sendClick("psprt_help", getRpage());
            PassportManager.getClient().getPageRouter().openHelp(activity);
        }
    }

    @Override
    protected int getActionType() {
        return 5;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded so that login ways started from the other-way view can
        // finish.
        if (otherWayView != null) {
            otherWayView.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (otherWayView != null) {
            otherWayView.cancelPendingCallbacks();
        }
    }

    @Override
    protected String getRpage(){
        return "re_sms_login";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }
}
