/*
 * Runs the page that collects a phone number for a password-change SMS code, built on
 * AbsGetSmsCodeUI. When the session already has a phone and an area code, initViews hides the
 * input, region and delete controls and shows the masked number with submit already enabled.
 * Submit opens the inspect page with phone, area code and action type when the modify-password
 * call's from value is 1, and otherwise calls the inherited sendVcode. inspectFlag is restored
 * from the activity extras or from saved state, and written back in onSaveInstanceState.
 */
package org.velreren.android.video.ui.account.modifypwd;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

public class ModifyPwdPhoneUI extends AbsGetSmsCodeUI {
    public static final String PAGE_TAG = "ModifyPwdPhoneUI";

    private TextView phoneTextView;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_get_sms_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // A fresh creation reads the flag from the activity's extra data; a recreation reads the
        // value saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            restoreInspectFlag();
        } else {
            inspectFlag = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
        }
        initViews();
        initRegion();
        // Show soft input keyboard
        PassportHelper.showSoftInput(phoneEditText, activity);
        afterViewCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag);
    }

    private void restoreInspectFlag() {
        Object object = activity.getExtraData();
        // Without a Bundle in the extras, the flag keeps its current value.
        if (object != null && object instanceof Bundle) {
            inspectFlag = ((Bundle) object).getBoolean("KEY_INSPECT_FLAG");
        }
    }

    @Override
    public void initViews() {
        // super.initViews runs first; the inherited views used below are read only after it.
        super.initViews();
        phoneTextView = (TextView) rootView.findViewById(AccountRes.Id.tv_modifypwd_phone);
        String phone = PassportSession.getUserPhone();
        String areaCode = PassportSession.getUserAreaCode();
        // Both phone and area code are needed to show the bound number; if either is empty, the
        // input controls stay visible for manual entry.
        if (!TextUtils.isEmpty(phone)
                && !TextUtils.isEmpty(areaCode)) {
            phoneTextView.setVisibility(View.VISIBLE);
            phoneEditText.setVisibility(View.GONE);
            regionTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.GONE);
            phoneEditText.setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_phone).setVisibility(View.GONE);
            String content = String
                    .format(getString(
                            AccountRes.String.psdk_modify_pwd_phone_bind), DisplayFormatter.maskPhoneNumber(areaCode,
                            phone));
            phoneTextView.setText(Html.fromHtml(content));
            submitButton.setEnabled(true);
        }
        // Setting this listener replaces any listener set earlier on submitButton, so this routing
        // decides what submit does.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendClick("get_sms", getRpage());

                if (MdeviceSession.getInstance().getModifyPwdCall().from == 1) {
                    PassportHelper.hideSoftInput(getActivity());
                    openInspectPage();
                } else {
                    sendVcode();

                }
            }
        });
    }

    private void openInspectPage() {
        Bundle bundle = new Bundle();
        // Phone number, area code and action type 8 travel to the inspect page in this bundle.
        bundle.putString("phoneNumber", getPhoneNumber());
        bundle.putString("areaCode", areaCode);
        bundle.putInt("page_action_vcode", getActionType());
        activity.showPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);

    }

    @Override
    protected String getPhoneNumber() {
        // The session phone is preferred; when it is empty, the superclass's value is used
        // instead.
        String userPhone = PassportSession.getUserPhone();
        if (TextUtils.isEmpty(userPhone)) {
            return super.getPhoneNumber();
        }
        return userPhone;
    }

    @Override
    protected int getActionType() {
        return 8;
    }

    @Override
    protected String getRpage() {
        return "al_findpwd_phone";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

}
