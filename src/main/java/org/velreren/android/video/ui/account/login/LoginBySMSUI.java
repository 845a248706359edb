/*
 * Phone-number login page built on AbsGetSmsCodeUI. It reads an optional area, region name and
 * phone number from the activity's extra data and prefills the form with them. On submit it either
 * sends a verification code at once or first checks whether the number is registered. It also
 * wires the help and feedback links according to the UI config, and passes activity results and
 * teardown on to OtherWayView.
 */
package org.velreren.android.video.ui.account.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.FeedbackDialog;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

public class LoginBySMSUI extends AbsGetSmsCodeUI implements View.OnClickListener {

    public static final String PAGE_TAG = "LoginBySMSUI";
    private TextView protocolView;
    private OtherWayView otherWayView;
    /**
     * alreadyShowRegisterDialog and phoneNumber2 come only from the activity's extra Bundle.
     * phoneNumber2 keeps the number as it was passed in, so onClick can tell whether the user has
     * edited the field since.
     */
    private boolean alreadyShowRegisterDialog;
    private String phoneNumber2;

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        return "sms_login";
    }

    @Override
    protected int getActionType() {
        return 4;
    }

    @Override
    protected int getLayoutId() {
        LoginFlow.getInstance().setCurrentPageTag(PAGE_TAG);
        return AccountRes.Layout.psdk_login_sms;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // readBundleArgs must come before initViews and initRegion, because initRegion reads
        // areaCode, regionName and phoneNumber.
        readBundleArgs();
        initViews();
        initRegion();
        PassportManager.getClient().getPageLifecycle().onCreate(activity);
        // protocolView is only assigned inside initViews, so this call must follow it.
        PassportHelper.setProtocolText(activity, protocolView);
        ImageView logoImageView = (ImageView) rootView.findViewById(AccountRes.Id.iv_icon_logo);
        logoImageView.setImageDrawable(PassportManager.getUiConfig().getLogoDrawable());
        afterViewCreated();
        initFingerLogin(activity);
    }

    protected void initFingerLogin(AccountBaseActivity activity) {
        FingerLoginHelper.init(activity);
    }

    private void readBundleArgs() {
        Object frag = activity.getExtraData();
        // Extra data that is not a Bundle, including null, leaves every field as it was.
        if (frag instanceof Bundle) {
            Bundle info = (Bundle) frag;
            regionName = info.getString("areaName");
            areaCode = info.getString("areaCode");
            // The same passed number goes into both the inherited phoneNumber and phoneNumber2.
            phoneNumber2 = phoneNumber = info.getString("phoneNumber");
            alreadyShowRegisterDialog = info.getBoolean("is_already_show_register_dialog");
        }

    }

    @Override
    protected void initViews() {
        super.initViews();
        TextView tv_help = (TextView) rootView.findViewById(AccountRes.Id.tv_help);
        TextView mFeedbackTex = (TextView) rootView.findViewById(AccountRes.Id.tv_feedback);

        // The help and feedback links are removed from the layout when the UI config disables
        // them; otherwise this page handles their clicks.
        if (PassportManager.getUiConfig().isHelpEnabled()) {
            tv_help.setOnClickListener(this);
        } else {
            tv_help.setVisibility(View.GONE);
        }

        if (PassportManager.getUiConfig().isFeedbackEnabled()) {
            mFeedbackTex.setOnClickListener(this);
        } else {
            mFeedbackTex.setVisibility(View.GONE);
        }

        otherWayView = (OtherWayView) rootView.findViewById(AccountRes.Id.other_way_view);
        otherWayView.setFragment(this);
        // submitButton is inherited from the base class. Its clicks arrive in onClick with the id
        // tv_submit.
        submitButton.setOnClickListener(this);
        protocolView = (TextView) rootView.findViewById(AccountRes.Id.psdk_tv_protocol);
        hideBottomBar();
    }

    @Override
    protected void hideBottomBar() {
        ((PhoneAccountActivity) activity).getTopRightButton().setVisibility(View.GONE);
    }

    @Override
    protected void initRegion() {
        // With an area code from the Bundle, the region name is shown. The number is prefilled
        // only if it is valid for that area; with no area code, the base class picks the region.
        if (!TextUtils.isEmpty(areaCode)) {
            regionTextView.setText(regionName);
            if (StringUtils.isPhoneNumberValid(areaCode, phoneNumber)) {
                phoneEditText.setText(phoneNumber);
            }
        } else {
            super.initRegion();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountRes.Id.tv_submit) {
            Pingback2.sendClick("sl_login", getRpage());
            // Skips the registration check only when the register dialog was already shown and the
            // field still holds the valid passed-in number. For example, if "phoneNumber" was
            // passed and left unchanged, it is treated as unregistered and the code is sent
            // directly. If it was edited, checkPhoneRegistered runs.
            if (alreadyShowRegisterDialog && StringUtils.isPhoneNumberValid(areaCode, phoneNumber2) && phoneNumber2.equals(getPhoneNumber())) {
                phoneNotRegistered = true;
                sendVcode();
            } else {
                checkPhoneRegistered();
            }
        } else if (id == AccountRes.Id.tv_help) {
            Pingback2.sendClick("psprt_help", getRpage());
            PassportManager.getClient().getPageRouter().openHelp(activity);
        } else if (id == AccountRes.Id.tv_feedback) {
            FeedbackDialog dialog = new FeedbackDialog();
            dialog.show(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (otherWayView != null)
            otherWayView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The top-right button is hidden again each time the page becomes visible.
        if (!hidden) {
            hideBottomBar();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending OtherWayView callbacks are cancelled when the view is destroyed; the null check
        // covers views that were never built.
        if (otherWayView != null)
            otherWayView.cancelPendingCallbacks();
    }
}
