/*
 * Collects a phone number and requests an SMS verification code, built on AbsGetSmsCodeUI. After
 * the base views are bound, it sets the region and prefills the number from the activity's extra
 * Bundle. It then opens the keyboard on the phone field. Pressing submit sends a click pingback
 * and calls sendVcode with this page's action type. The page name reported to pingbacks depends on
 * the current LoginFlow verify mode.
 */
package org.velreren.android.video.ui.account.verification;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

public class VerificationPhoneEntranceUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    public static final String PAGE_TAG = "VerificationPhoneEntranceUI";

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_verification_phone_entrance;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Runs the base initViews and attaches this page as the submit click listener. It must run
        // before the region and phone setup, which use those views.
        bindViews();
        initRegion();
        // Prefilling happens before the keyboard opens, so any prefilled number is already in the
        // field that gets focus.
        prefillPhoneNumber();
        PassportHelper.showSoftInput(phoneEditText, activity);
        afterViewCreated();
    }
    private void bindViews() {
        super.initViews();
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the submit button is checked here, since it is the only view that uses this
        // listener.
        if (id == AccountRes.Id.tv_submit) {
            Pingback2.sendClick("get_sms", getRpage());
            sendVcode();
        }
    }

    @Override
    protected String getRpage() {
        // The ol mode is checked first, so if both ol and al modes are active, the ol page name is
        // used. With neither active, the generic name is returned.
        if (LoginFlow.getInstance().isOlVerify()) {
            return "ol_verification_phone";
        }  else if (LoginFlow.getInstance().isAlVerify()) {
            return "al_verification_phone";
        } else {
            return "verification_phone";
        }
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    // SMS action type used for the verification entrance
    @Override
    protected int getActionType() {
        return 9;
    }

    private void prefillPhoneNumber() {
        Object object = activity.getExtraData();
        // The prefill only happens when the extra data is a Bundle with a non-empty "phoneNumber".
        // Otherwise the phone field is left unchanged.
        if (object != null && object instanceof Bundle) {
            String phone = ((Bundle) object).getString("phoneNumber", "");
            if (!TextUtils.isEmpty(phone)) {
                phoneEditText.setText(phone);
            }
        }
    }
}
