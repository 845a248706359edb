/*
 * Bind-phone page built on AbsGetSmsCodeUI. On submit it either starts an inspection flow or sends
 * an SMS code, with page action 2. Its inspect flag and page action come from the activity's extra
 * data on first creation and from the saved state after recreation, and it writes both back out on
 * save. A back press with login action 0 redirects to the under-login page.
 */
package org.velreren.android.video.ui.account.register;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.inspection.InspectionHelper;

/**
 * 输入需要绑定的手机号
 */
public class PhoneBindPhoneNumberUI extends AbsGetSmsCodeUI implements View.OnClickListener{

    public static final String PAGE_TAG = "PhoneBindPhoneNumberUI";

    /**
     * This page's own flag, separate from the base inspectFlag. It picks inspection over sending
     * the code when submit is tapped.
     */
    private boolean inspectFlag2;
    /**
     * Only passed to InspectionHelper; the SMS request uses getActionType instead.
     */
    private int pageAction;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_bind_phone_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before initSubmitButton, which looks up views in rootView. initRegion must
        // follow it because it writes to regionTextView.
        rootView = view;
        initSubmitButton();
        initRegion();
        if (savedInstanceState == null) {
            // Arguments are read only on first creation. Afterwards the saved state holds the same
            // two keys.
            restoreArguments();
        } else {
            inspectFlag2 = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            pageAction = savedInstanceState.getInt("page_action_vcode");
        }
        PassportHelper.showSoftInput(phoneEditText, activity);
        afterViewCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_INSPECT_FLAG", inspectFlag2);
        outState.putInt("page_action_vcode", pageAction);
    }

    /**
     * Builds the shared views and makes this page the submit handler, so onClick receives the tap.
     */
    private void initSubmitButton() {
        super.initViews();
        submitButton.setOnClickListener(this);
    }

    private void restoreArguments() {
        Object data = activity.getExtraData();
        // If the extra data is not a Bundle, the flag stays false and the action stays 0.
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            inspectFlag2 = bundle.getBoolean("KEY_INSPECT_FLAG");
            pageAction = bundle.getInt("page_action_vcode");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AccountRes.Id.tv_submit) {
            Pingback2.sendPageWithSeat("ar_register", getRpage());
            if (inspectFlag2) {
                // Relabels the button before inspection starts, so it keeps that label after
                // returning.
                submitButton.setText(AccountRes.String.psdk_inspect_bind_phone);
                showInspection();
            } else {
                sendVcode();
            }
        }
    }

    private void showInspection() {
        InspectionHelper.startInspection(activity, getPhoneNumber(),areaCode, pageAction, true, getRpage());
    }

    @Override
    protected String getRpage() {
        return "bind_number";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected int getActionType() {
        // Value 2 falls in isOverLimit's range, so a send limit here offers the use-up dialog.
        return 2;
    }

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendPageWithSeat("psprt_back", getRpage());
            // A back press with login action 0 goes to the under-login page and consumes the key;
            // otherwise default back handling applies.
            if (LoginFlow.getInstance().getLoginAction() == 0) {
                activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                return true;
            }
        }
        return false;
    }
}
