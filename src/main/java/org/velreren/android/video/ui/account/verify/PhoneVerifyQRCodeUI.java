/*
 * Verifies a new device login by QR code, built on the QR login page with authorization type 2,
 * and offers SMS verification as a fallback. onViewCreated restores or reads the area code, area
 * name, number and security flag. It then takes the pending account and login key from LoginFlow
 * before initView, which formats the pending account into the prompt. The security flag switches
 * the title, the prompt and the visible help rows. It also decides whether the SMS link opens SMS
 * login with the number or opens the device-verify page.
 */
package org.velreren.android.video.ui.account.verify;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.LoginByQRCodeUI;

/**
 * 新设备登录页
 */
public class PhoneVerifyQRCodeUI extends LoginByQRCodeUI implements View.OnClickListener {
    public static final String PAGE_TAG = "PhoneVerifyQRCodeUI";

    /**
     * Set for the security-check flow, and read under the key "security".
     */
    private boolean isSecurity;
    private String areaCode;
    private String areaName;
    private String phoneNumber;

    @Override
    protected int getAuthType() {
        return 2;
    }

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_verify_qr;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.rootView = view;
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            phoneNumber = savedInstanceState.getString("phoneNumber");
            isSecurity = savedInstanceState.getBoolean("security");
        } else {
            readArguments();
        }
        // These must be set before initView, since its non-security prompt is formatted from
        // pendingAccount.
        pendingAccount = LoginFlow.getInstance().getPendingAccount();
        loginKey = LoginFlow.getInstance().getVerifyPhone();
        initView();
        afterViewCreated();
    }

    private void readArguments() {
        Object obj = this.activity.getExtraData();
        if (obj != null && obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            areaCode = bundle.getString("areaCode");
            areaName = bundle.getString("areaName");
            phoneNumber = bundle.getString("phoneNumber");
            isSecurity = bundle.getBoolean("security");
        }
    }

    @Override
    public void initView() {
        // super.initView runs first, and this page's own texts and listeners are layered on top of
        // it.
        super.initView();
        TextView tv_qrverify_text = (TextView) rootView.findViewById(AccountRes.Id.tv_qrverify_text);

        // H60-L03 机型页面显示需要调整
        if ("H60-L03".equals(Build.MANUFACTURER + "-" + Build.MODEL)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_qrverify_text.getLayoutParams();
            layoutParams.topMargin = 90;
            tv_qrverify_text.setLayoutParams(layoutParams);
        }

        if (isSecurity) {
            // The title changes only when the page is hosted by PhoneAccountActivity; other hosts
            // keep their title.
            if (activity instanceof PhoneAccountActivity) {
                PhoneAccountActivity phoneAccountActivity = (PhoneAccountActivity) activity;
                phoneAccountActivity.setTitleText(AccountRes.String.psdk_verify_security_title);
            }
            tv_qrverify_text.setText(AccountRes.String.psdk_verify_security_tip_qr);
            // In security mode the what and where rows and their divider lines are hidden, so
            // their click listeners set below cannot fire.
            rootView.findViewById(AccountRes.Id.tv_qrverify_where).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.tv_qrverify_what).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_qrverify_where).setVisibility(View.GONE);
            rootView.findViewById(AccountRes.Id.line_qrverify_what).setVisibility(View.GONE);
        } else {
            // Example: with a pending account in LoginFlow, its value fills the placeholder of the
            // QR login text.
            tv_qrverify_text.setText(String.format(getString(AccountRes.String
                    .psdk_account_verify_qr_login_text), pendingAccount));
        }
        TextView tv_qrverify_smslogin = (TextView) rootView.findViewById(AccountRes.Id.tv_qrverify_smslogin);
        tv_qrverify_smslogin.setOnClickListener(this);
        rootView.findViewById(AccountRes.Id.tv_qrverify_what).setOnClickListener(this);
        rootView.findViewById(AccountRes.Id.tv_qrverify_help).setOnClickListener(this);
        rootView.findViewById(AccountRes.Id.tv_qrverify_where).setOnClickListener(this);
    }

    @Override
    public String getRpage() {
        return "psprt_xsbqr";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    public void onClick(View v) {
        int v_id = v.getId();
        if (v_id == AccountRes.Id.tv_qrverify_what) {
            Pingback2.sendPageWithSeat("psprt_whtsmasterdev", getRpage());
            // Both info rows open an external page in the system web view, while help goes to the
            // client's feedback page instead.
            PassportHelper.jumpToSystemWebview("https://www.video-site.example/kszt/mainDevice.html");
        } else if (v_id == AccountRes.Id.tv_qrverify_help) {
            Pingback2.sendPageWithSeat("psprt_help", getRpage());
            PassportManager.getClient().getPageRouter().openFeedback(activity);

        } else if (v_id == AccountRes.Id.tv_qrverify_where) {
            Pingback2.sendPageWithSeat("psprt_fndscan", getRpage());
            PassportHelper.jumpToSystemWebview("http://www.video-site.example/kszt/saoyisao.html");
        } else if (v_id == AccountRes.Id.tv_qrverify_smslogin) {
            // 如果是二级风控的验证设备页面
            if (isSecurity) {
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("areaName", areaName);
                bundle.putString("phoneNumber", phoneNumber);
                // The security flow goes to SMS login, carrying the number, area code and area
                // name this page received.
                activity.showPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), bundle);
            } else {
                // 选择短信验证（验证手机号）——>进入到验证手机号页面
                Pingback2.sendPageWithSeat("psprt_go2sl", getRpage());
                Bundle bundle = new Bundle();
                // Only the flag is passed, set to false. If this bundle reaches
                // PhoneVerifyDeviceUI as its extras, that page uses action type 3 and fills the
                // number and area code from LoginFlow.
                bundle.putBoolean("isSetPrimaryDevice", false);
                activity.showPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bundle);
            }
        }
    }
}
