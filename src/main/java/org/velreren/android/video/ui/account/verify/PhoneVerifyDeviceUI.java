/*
 * Verifies a new device by SMS to a phone number the user already has, with an appeal route for
 * when SMS cannot be received. On creation, the area code, number and primary-device flag come
 * from saved state or from the activity's extra data. Then views are bound, the masked number is
 * shown and the inherited afterViewCreated runs. The submit button sends a code through the
 * inherited sendVcode, unless LoginFlow reports the SMS limit reached; in that case a dialog
 * offers an upstream SMS page instead. The primary-device flag changes both the notice text and
 * the action type given to the base class.
 */
package org.velreren.android.video.ui.account.verify;

import com.iqiyi.passportsdk.utils.PassportUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.interflow.InterflowManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.FeedbackDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

/**
 * 新设备首页有手机号
 */
public class PhoneVerifyDeviceUI extends AbsGetSmsCodeUI implements View.OnClickListener {
    public static final String PAGE_TAG = "PhoneVerifyDeviceUI";

    private TextView promptView;
    private TextView promptView2;
    private TextView appealButton;
    private TextView newDeviceMsgView;

    /**
     * True when the check was triggered by setting a primary device. It is read from the same
     * "isSetPrimaryDevice" key in both extras and saved state.
     */
    private boolean isPrimaryDevice;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_verify_device;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must be set before bindViews, which looks up every view through it.
        rootView = view;
        if(savedInstanceState != null){
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            isPrimaryDevice = savedInstanceState.getBoolean("isSetPrimaryDevice");
        }else{
            readArguments();
        }
        // Views are bound first because showPrompts writes into promptView, promptView2 and
        // newDeviceMsgView.
        bindViews();
        showPrompts();
        afterViewCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This runs after showPrompts has replaced empty fields with LoginFlow values, so the
        // saved number and area code are the resolved ones and a restore skips the fallback.
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
        outState.putBoolean("isSetPrimaryDevice", isPrimaryDevice);
    }

    /**
     * Fills in the number and prompts; a null or empty number or area code falls back to the
     * LoginFlow values before masking.
     */
    private void showPrompts() {
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = LoginFlow.getInstance().getVerifyPhone();
        }
        if (TextUtils.isEmpty(areaCode)) {
            areaCode = LoginFlow.getInstance().getAreaCode();
        }

        promptView.setText(getString(AccountRes.String.psdk_account_verify_phone));
        // Masking uses the values after the fallback above, so the shown number is the same value
        // getPhoneNumber returns.
        promptView2.setText(maskedPhoneNumber());
        // 是否为设定默认设备引发的校验
        if (isPrimaryDevice) {
            // Without the flag, the text of newDeviceMsgView is left as the layout defines it.
            newDeviceMsgView.setText(AccountRes.String.psdk_phone_my_account_primarydevice_mustverify);
        }
    }

    private String maskedPhoneNumber() {
        return DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
    }

    private void bindViews() {
        // submitButton and rootView are inherited fields. Both button ids are wired to this
        // class's onClick.
        submitButton = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
        appealButton = (TextView) rootView.findViewById(AccountRes.Id.tv_submit2);
        newDeviceMsgView = (TextView) rootView.findViewById(AccountRes.Id.tv_newdevice_msg);
        promptView = (TextView) rootView.findViewById(AccountRes.Id.tv_prompt2);
        promptView2 = (TextView) rootView.findViewById(AccountRes.Id.tv_prompt3);

        submitButton.setOnClickListener(this);
        appealButton.setOnClickListener(this);
    }

    @Override
    protected String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    protected String getRpage() {
        return "xsb_yzsjh";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected int getActionType() {
        // Example: extras with isSetPrimaryDevice true give 6, while missing extras or false give
        // 3.
        return isPrimaryDevice ? 6 : 3;
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == AccountRes.Id.tv_submit) {
            Pingback2.sendPageWithSeat("xsb_yzsjh_yz", getRpage());
            // When the limit flag is set, no code is requested here. The user chooses in a dialog
            // between cancelling, which only logs, and going to the upstream SMS page.
            if (LoginFlow.getInstance().isSmsOverLimit()) {
                Pingback2.sendPage("psprt_xsbgo2upsms");
                ConfirmDialog.createConfirmDialog((Activity) activity, getString(AccountRes.String.psdk_sms_over_limit_device_tip), getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPageWithSeat("psprt_cncl", "psprt_xsbgo2upsms");
                    }
                }, getString(AccountRes.String.psdk_sms_btn_sms_up_2), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Pingback2.sendPageWithSeat("xsb_go2upsms", "psprt_xsbgo2upsms");
                        Bundle bundle = new Bundle();
                        bundle.putString("phoneNumber", phoneNumber);
                        bundle.putString("areaCode", areaCode);
                        // The upstream SMS page always gets action 3, even on the primary-device
                        // path where getActionType gives 6.
                        bundle.putInt("page_action_vcode", 3);
                        // Clearing the flag before leaving means that, unless it is set again, a
                        // later press of submit on this page goes straight to sendVcode.
                        LoginFlow.getInstance().setSmsOverLimit(false);
                        activity.showPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
                    }
                });
            } else {
                // Requesting the code, along with the action type and number it carries, is left
                // to the inherited sendVcode.
                sendVcode();
            }
        } else if (v_id == AccountRes.Id.tv_submit2) {
            Pingback2.sendPageWithSeat("psprt_appeal", getRpage());
            // Feedback is offered only when interflow is available or the SIM is ready. Otherwise
            // only a tip dialog about SMS is shown.
            if (InterflowManager.isInterflowAvailable(activity) || PassportUtils.isSimReady(activity)) {
                // 跳反馈
                if (PassportHelper.hasCustomFeedback()) {
                    new FeedbackDialog().show(activity);
                } else {
                    Pingback2.sendPageWithSeat("psprt_go2feedback", getRpage());
                    PassportManager.getClient().getPageRouter().openFeedback(activity);
                }
            } else {
                ConfirmDialog.showDismissDialog(activity, getString(AccountRes.String.psdk_phone_my_account_no_sms_tip), new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

            }
        }
    }

    /**
     * Extras that are missing or not a Bundle leave the fields untouched, so showPrompts falls
     * back to LoginFlow.
     */
    private void readArguments() {
        Object obj = this.activity.getExtraData();
        if (obj != null && obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            // Bundle.getString returns null for absent keys, which showPrompts then treats as
            // empty and replaces from LoginFlow.
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            isPrimaryDevice = bundle.getBoolean("isSetPrimaryDevice");
        }
    }
}
