/*
 * Another SMS verification page on the shared device-verify layout, without the primary-device
 * flag or the SMS-limit check. The area code and number come from saved state or the activity's
 * extra data. The masked number, the prompt and the primary-device notice are always shown. Submit
 * goes straight to the inherited sendVcode with action type 12. The appeal button opens a
 * two-choice dialog: one choice leads to feedback and the other to a confirmation message.
 */
package org.velreren.android.video.ui.account.verify;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.FeedbackDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.register.AbsGetSmsCodeUI;

public class PhoneVerifyPhoneNum extends AbsGetSmsCodeUI implements View.OnClickListener {
    public static final String PAGE_TAG = "PhoneVerifyPhoneNum";

    private TextView promptView;
    private TextView promptView2;
    private TextView appealButton;
    private TextView newDeviceMsgView;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_verify_device;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Only the area code and number survive recreation. Unlike PhoneVerifyDeviceUI there is no
        // LoginFlow fallback, so whatever these yield is what gets masked and sent.
        if(savedInstanceState != null){
            areaCode = savedInstanceState.getString("areaCode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
        }else{
            readArguments();
        }
        bindViews();
        showPrompts();
        afterViewCreated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("areaCode", areaCode);
        outState.putString("phoneNumber", phoneNumber);
    }

    private void showPrompts() {
        promptView.setText(getString(AccountRes.String.psdk_account_verify_phone));
        promptView2.setText(maskedPhoneNumber());
        // The primary-device notice is set unconditionally here, whereas PhoneVerifyDeviceUI shows
        // it only when its flag is set.
        newDeviceMsgView.setText(AccountRes.String.psdk_phone_my_account_primarydevice_mustverify);
    }

    private String maskedPhoneNumber() {
        return DisplayFormatter.maskPhoneNumber(areaCode, phoneNumber);
    }

    private void bindViews() {
        // Both buttons route to onClick below. The layout is shared with PhoneVerifyDeviceUI, so
        // the ids match.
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
        return "";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected int getActionType() {
        // This action type is fixed, independent of any argument, and is passed to the base
        // class's code request.
        return 12;
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == AccountRes.Id.tv_submit) {
            // No check of the SMS limit is made before requesting the code.
            sendVcode();
        } else if (v_id == AccountRes.Id.tv_submit2) {
            // The appeal is logged before the dialog opens, whichever choice follows.
            Pingback2.sendPageWithSeat("psprt_appeal", getRpage());
            showAppealDialog();
        }
    }


    private void showAppealDialog() {
        // The first choice handles feedback itself, preferring a custom feedback dialog over the
        // client's page router. The second choice opens an error-style dialog showing the
        // confirmation text.
        ConfirmDialog.showChoiceDialog(activity, activity.getString(AccountRes.String.psdk_phone_my_account_verify_device_dialog_title),
                activity.getString(AccountRes.String.psdk_phone_my_account_verify_device_dialog_choice1),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PassportHelper.hasCustomFeedback()) {
                            new FeedbackDialog().show(activity);
                        } else {
                            // 辅助通道： 跳反馈
                            Pingback2.sendPageWithSeat("psprt_go2feedback", PhoneVerifyPhoneNum.this.getRpage());
                            PassportManager.getClient().getPageRouter().openFeedback(activity);
                        }
                    }
                }, activity.getString(AccountRes.String.psdk_phone_my_account_verify_device_dialog_choice2),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.showErrorDialog(activity, activity.getString(AccountRes.String.psdk_phone_my_account_verify_device_dialog_confirm), null, "");
                    }
                });
    }

    private void readArguments() {
        Object obj = this.activity.getExtraData();
        // Without a Bundle as extra data, the fields keep their inherited values, which then reach
        // the masked prompt and getPhoneNumber.
        if (obj != null && obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
        }
    }
}
