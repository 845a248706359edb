/*
 * Change-phone page built on AbsGetSmsCodeUI with page action 7. Submit either starts inspection
 * or sends an SMS code. Its flags come from the extra data on first creation or from the saved
 * state later, and they are saved again on save. isMdeviceChangePhone is passed on in the success
 * bundle, and initRegion keeps an area code the instance already holds.
 */
package org.velreren.android.video.ui.account.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.InspectionHelper;

/**
 * 变更手机号。
 */
public class PhoneNumberChangeUI extends AbsGetSmsCodeUI {

    public static final String PAGE_TAG = "PhoneNumberChangeUI";

    private int pageAction;
    private boolean isMdeviceChangePhone;
    private boolean inspectFlag2;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_get_sms_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Arguments are read only on first creation; after recreation the three saved keys are
        // used.
        if (savedInstanceState == null) {
            restoreArguments();
        } else {
            isMdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            inspectFlag2 = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            pageAction = savedInstanceState.getInt("page_action_vcode");
        }
        // Runs after rootView is assigned. initRegion follows because it writes to regionTextView.
        initViews();
        initRegion();
        PassportHelper.showSoftInput(phoneEditText, activity);
        afterViewCreated();
    }

    private void restoreArguments() {
        Object data = activity.getExtraData();
        // If the extra data is not a Bundle, the flags stay false and pageAction stays 0.
        if (data != null && data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            isMdeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone");
            inspectFlag2 = bundle.getBoolean("KEY_INSPECT_FLAG");
            pageAction = bundle.getInt("page_action_vcode");
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Pingback2.sendPageWithSeat("btn_change_phone", getRpage());
                if (inspectFlag2) {
                    // Relabels the button, then starts inspection with the raw typed number and
                    // the current area code.
                    submitButton.setText(AccountRes.String.psdk_inspect_change_phone);
                    InspectionHelper.startInspection(activity, getPhoneNumber(), areaCode, pageAction, true, getRpage());
                } else {
                    sendVcode();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag2);
        outState.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone);
        outState.putInt("page_action_vcode", pageAction);
    }

    @Override
    protected void initRegion() {
        // A non-empty areaCode means this instance already chose a region, so only the label is
        // redrawn from regionName. Otherwise the saved or default region is loaded.
        if (!TextUtils.isEmpty(areaCode)) {
            regionTextView.setText(regionName);
        } else {
            super.initRegion();
        }
    }

    @Override
    protected int getActionType() {
        // Value 7 lies outside isOverLimit's range, so a send limit here shows only a toast unless
        // inspectFlag is set.
        return 7;
    }

    @Override
    protected boolean isMdeviceChangePhone() {
        return isMdeviceChangePhone;
    }

    @Override
    protected String getRpage() {
        return "change_phone";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

}
