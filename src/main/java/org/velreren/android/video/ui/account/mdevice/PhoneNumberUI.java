/*
 * Shows the user's masked phone number and decides whether the "modify phone" action is offered,
 * based on an integer pageAction. pageAction comes from saved state or from the activity's extra
 * data. Values 1 to 3 pick the button state directly. Values 4 and 5 first need device-management
 * info, loaded from MdeviceSession or fetched once. A master-device login then jumps straight to
 * the change-phone page, and anyone else is switched to the "can't set" state. A second button
 * opens phone verification with the session's own area code and number, and a text link goes to
 * the logged-in page.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

/**
 * 管家身份
 *
 */
public class PhoneNumberUI extends A_BaseUIPage {

    public static final String PAGE_TAG = "PhoneNumberUI";
    /**
     * Values 1 to 3 are display states handled by refreshModifyActions, and 4 and 5 are entry
     * sources that trigger the master-device check. Zero is not a constant here; it means no
     * usable action.
     */
    public static final int PAGE_ACTION_ISMDEVICE = 1;
    public static final int PAGE_ACTION_NOTMDEVICE = 2;
    public static final int PAGE_ACTION_MDEVICE_DANGER = 3;
    public static final int PAGE_ACTION_FROM_H5 = 4;
    public static final int PAGE_ACTION_FROM_NATIVE = 5;
    private String areaCode;
    private String phoneNumber;
    private View rootView = null;

    private TextView submitButton;
    private TextView secondSubmitButton;
    private TextView primaryDeviceText2;
    private TextView primaryDeviceText3;
    // ①管家:1 ②非管家:2 ③管家风险期:3
    private int pageAction;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_phonenumber;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        bindViews();
        // Saved state takes priority over extra data, so a recreated page keeps its action, number
        // and area code.
        if (savedInstanceState != null) {
            pageAction = savedInstanceState.getInt("page_action_vcode");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
        } else {
            readArguments();
        }
        // The master-device check runs after the fields are filled, because it branches on
        // pageAction.
        checkMdeviceStatus();
        ThemeHelper.applyThemeToActivity(activity);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "page_action_vcode" key that readArguments reads from extra data.
        outState.putInt("page_action_vcode", pageAction);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On re-show the extras are read again and applied without the master-device check, so
            // here a 4 or 5 falls into the enabled branch of refreshModifyActions.
            readArguments();
            refreshModifyActions();
        }
    }

    private void bindViews() {
        submitButton = rootView.findViewById(AccountRes.Id.tv_submit);
        secondSubmitButton = rootView.findViewById(AccountRes.Id.tv_submit2);
        primaryDeviceText2 = rootView.findViewById(AccountRes.Id.tv_primarydevice_text2);
        primaryDeviceText3 = rootView.findViewById(AccountRes.Id.tv_primarydevice_text3);
    }

    /**
     * A pageAction of 0 returns before any view is touched, leaving the layout's defaults and no
     * click listeners.
     */
    private void refreshModifyActions() {
        if (pageAction == 0) {
            return;
        }
        // Value 2 and value 3 both disable the button and differ only in the text shown.
        if (pageAction == PAGE_ACTION_NOTMDEVICE) {
            submitButton.setEnabled(false);
            submitButton.setText(AccountRes.String.psdk_phone_my_account_primarydevice_cantset);
            submitButton.setClickable(false);
        } else if (pageAction == PAGE_ACTION_MDEVICE_DANGER) {
            submitButton.setEnabled(false);
            submitButton.setText(AccountRes.String.psdk_phone_my_account_primarydevice_danger);
            submitButton.setClickable(false);
        } else {
            // Any other non-zero value enables the button. For example, pageAction 1 opens
            // CHANGE_PHONE with isMdeviceChangePhone set to true.
            submitButton.setEnabled(true);
            submitButton.setText(AccountRes.String.psdk_account_phonenumber_modify);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isMdeviceChangePhone", true);
                    activity.showPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
                }
            });
        }
        // The masked number comes from this page's fields, while the verify button below uses the
        // values stored in the session.
        primaryDeviceText2.setText(formatPhone(areaCode, phoneNumber));
        secondSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("areaCode", PassportSession.getUserAreaCode());
                data.putString("phoneNumber", PassportSession.getUserPhone());
                activity.showPage(PhoneAccountActivity.UiId.VERIFY_PHONE_NUM.ordinal(), data);
            }
        });

        primaryDeviceText3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goToPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
            }
        });
    }

    private String formatPhone(String area_code, String phone) {
        return DisplayFormatter.maskPhoneNumber(area_code, phone);
    }

    /**
     * The three fields are overwritten only when the extra data is a Bundle; a missing key yields
     * null for the strings and 0 for pageAction.
     */
    private void readArguments() {
        Object data = activity.getExtraData();
        if (data != null && data instanceof Bundle) {
            Bundle bundle = ((Bundle) data);
            areaCode = bundle.getString("areaCode");
            phoneNumber = bundle.getString("phoneNumber");
            pageAction = bundle.getInt("page_action_vcode");
        }
    }

    /**
     * 检查是否为管家，不是管家，就不能更换主设备
     */
    private void checkMdeviceStatus() {
        if (pageAction == PAGE_ACTION_FROM_H5 || pageAction == PAGE_ACTION_FROM_NATIVE) {
            // The network is used only when no device-management info is cached; otherwise the
            // decision is made right away.
            if(MdeviceSession.getInstance().getMdeviceInfo() == null) {
                activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
                MdeviceRequests.requestMdeviceInfo(new HttpCallback<MdeviceInfo>() {
                    @Override
                    public void onSuccess(MdeviceInfo object) {
                        onMdeviceInfoLoaded(object);
                    }

                    public void onMdeviceInfoLoaded(MdeviceInfo data) {
                        if (data == null) {
                            this.onError(null);
                        } else {
                            // The fetched info is cached even if the page has been detached; the
                            // UI steps run only while it is added.
                            MdeviceSession.getInstance().setMdeviceInfo(data);
                            if (isAdded()) {
                                activity.dismissLoading();
                                showByMasterDevice();
                            }
                        }
                    }
                    @Override
                    public void onError(Object error) {
                        if (isAdded()) {
                            activity.dismissLoading();
                            PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                            // Resetting to 0 makes refreshModifyActions return at once, so after a
                            // failed check the button stays in its layout default state.
                            pageAction = 0;
                            refreshModifyActions();
                        }
                    }
                });
            } else {
                // device info already cached
                showByMasterDevice();
            }
        } else {
            refreshModifyActions();
        }
    }

    /**
     * The master device skips this page and goes straight to the phone change page with the
     * mdevice flag; other users see the non-master state.
     */
    private void showByMasterDevice() {
        // For a master device the change-phone page is started with the same isMdeviceChangePhone
        // flag as the modify button.
        if (PassportHelper.isMasterDeviceLogin()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMdeviceChangePhone", true);
            activity.startPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), true, bundle);
        } else {
            // For a non-master device pageAction becomes 2, so the button is shown disabled with
            // the "can't set" text.
            pageAction = PAGE_ACTION_NOTMDEVICE;
            refreshModifyActions();
        }
    }
}
