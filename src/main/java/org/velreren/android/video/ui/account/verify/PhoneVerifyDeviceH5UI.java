/*
 * Hosts a phone-binding web view as the whole page and turns its single bind result into
 * navigation. onCreateView builds the BindPhoneWebView, and onViewCreated registers the result
 * listener before setUpWebView runs, then applies the theme to the hosting activity. On success
 * the intent extra "actionid" chooses between opening the under-login page and returning result
 * code 1000 to the caller. On failure a toast is shown and the page stays.
 */
package org.velreren.android.video.ui.account.verify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class PhoneVerifyDeviceH5UI extends A_BaseUIPage {
    private BindPhoneWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code from the activity, so no layout resource is involved. The
        // field is kept for onViewCreated.
        webView = new BindPhoneWebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView.setBindResultListener(new BindPhoneWebView.BindResultListener() {
            @Override
            public void onBindResult(boolean isSuccess) {
                if (isSuccess) {
                    // A missing extra defaults to 1, which takes the non-login branch: result 1000
                    // and finish.
                    int actionId = activity.getIntent().getIntExtra("actionid", 1);
                    //H5验设备登录成功后
                    if (actionId == 0) {
                        //跳转至登录中页面
                        activity.startPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                    } else { //H5验设备操作（非登录）成功后
                        //回到调用方的页面
                        activity.setResult(1000);
                        activity.finish();
                    }
                } else {//H5验设备操作失败后，提示失败
                    PassportManager.getPreferenceStore().showToast(activity,getString(AccountRes.String.psdk_phone_my_account_new_device_fail));
                }
            }
        });
        webView.setUpWebView();
        ThemeHelper.applyThemeToActivity(activity);
    }
}
