/*
 * Runs the entry page of the password-change flow and offers a phone route through an SMS code and
 * an email route. fillUserInfo puts the masked phone and email into the two buttons' labels.
 * onClick sends the phone button to phone binding, to manual phone entry or to the inherited
 * sendVcode, and the email button to the email page or to an error dialog. onStart can jump
 * straight to the apply page when the modify-password call's from value is 5 and
 * PassportHelper.isMasterDeviceSecure returns true. getActionType and getPhoneNumber override
 * hooks of AbsGetSmsCodeUI.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

public class ModifyPwdEntranceUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    public static final String PAGE_TAG = "ModifyPwdEntranceUI";
    private TextView emailTextView;
    private TextView hintTextView;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_modifypwd_entrance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        initViews();
        fillUserInfo();
        afterViewCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both branches dismiss the loading indicator, so it shows only while isMasterDeviceSecure
        // is being checked.
        if (MdeviceSession.getInstance().getModifyPwdCall().from == 5){
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
            if(PassportHelper.isMasterDeviceSecure()) {
                // Secure status, jump into apply code page.
                activity.dismissLoading();
                activity.startPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true,null);
            } else {

                // Unsecure, stay at this page
                activity.dismissLoading();
            }
        }

        // These three views are made visible on every start, whichever branch ran above.
        submitButton.setVisibility(View.VISIBLE);
        emailTextView.setVisibility(View.VISIBLE);
        hintTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the inherited phoneNumber and areaCode fields from the session. A label is replaced
     * only when its data is non-empty (for the phone, both number and area code), otherwise the
     * layout's default text stays.
     */
    private void fillUserInfo() {
        phoneNumber = PassportSession.getUserPhone();
        areaCode = PassportSession.getUserAreaCode();
        String userEmail = PassportSession.getUserEmail();
        if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(areaCode)) {
            String formatNumber = DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);

            submitButton.setText(
                    String.format(
                            getString(AccountRes.String.psdk_modify_pwd_entrance_phone_full),
                            formatNumber));
        }

        if (!TextUtils.isEmpty(userEmail)) {
            String formatEmail = DisplayFormatter.maskEmail(userEmail);
            emailTextView.setText(
                    String.format(
                            getString(AccountRes.String.psdk_modify_pwd_entrance_email_full),
                            formatEmail));
        }

    }

    protected void initViews() {
        submitButton = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
        emailTextView = (TextView) rootView.findViewById(AccountRes.Id.tv_submit2);
        hintTextView = (TextView) rootView.findViewById(AccountRes.Id.tv_modifypwd_text);
        submitButton.setOnClickListener(this);
        emailTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The phone route is checked in order: a logged-in user with no phone goes to binding;
        // otherwise a missing phone or area code goes to manual phone entry; only when both are
        // present is the code sent directly.
        if (id == AccountRes.Id.tv_submit) {
            Pingback2.sendClick("psprt_go2sms", getRpage());
            // Check user by mobile number.

            if (PassportManager.isLogin()
                    && TextUtils.isEmpty(PassportSession.getUserPhone())) {
                activity.goToPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal());
            } else if (TextUtils.isEmpty(PassportSession.getUserPhone())
                    || TextUtils.isEmpty(PassportSession.getUserAreaCode())) {
                activity.goToPage(PhoneAccountActivity.UiId.MODIFY_PWD_PHONE.ordinal());
            } else {
                sendVcode();
            }

        } else if (id == AccountRes.Id.tv_submit2) {
            Pingback2.sendClick("psprt_go2mil", getRpage());
            // The email route opens when logged out or when the account has a bound email; a
            // logged-in account without one gets the no-email error dialog.
            if (!PassportManager.isLogin() || PassportSession.isEmailBound()) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", true);
                bundle.putInt("page_action_vcode", 8);
                activity.goToPage(PhoneAccountActivity.UiId.MODIFY_PWD_EMAIL.ordinal());
            } else {
                ConfirmDialog.showErrorDialog(activity, getString(AccountRes.String.psdk_modify_pwd_entrance_noemail), null, "");
            }
        }
    }

    @Override
    protected String getRpage() {
        return "al_findpwd";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    /**
     * Returns 8 for the inherited getActionType hook.
     */
    @Override
    protected int getActionType() {
        return 8;
    }

    /**
     * Returns the session phone rather than the inherited phoneNumber field.
     */
    @Override
    protected String getPhoneNumber() {
        return PassportSession.getUserPhone();
    }

}
