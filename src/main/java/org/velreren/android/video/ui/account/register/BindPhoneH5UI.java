/*
 * Shows a full-screen BindPhoneWebView for binding a phone number and turns the bind result it
 * reports into a success or failure toast.
 */
package org.velreren.android.video.ui.account.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.thirdparty.BindPhoneWebView;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class BindPhoneH5UI extends A_BaseUIPage {
    private BindPhoneWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page view is logged once each time the view is created, before the web view is
        // built.
        Pingback2.sendPage("bind_number");
        webView = new BindPhoneWebView(activity);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The result listener is installed before setUpWebView is called. A success also logs a
        // page pingback; a failure only toasts.
        webView.setBindResultListener(new BindPhoneWebView.BindResultListener() {
            @Override
            public void onBindResult(boolean isSuccess) {
                if (isSuccess) {
                    Pingback2.sendPage("bind_successs");
                    PassportManager.getPreferenceStore().showToast(activity,
                            getString(AccountRes.String.psdk_phone_my_account_bind_success));
                } else {
                    PassportManager.getPreferenceStore().showToast(activity,
                            getString(AccountRes.String.psdk_phone_my_account_bind_fail));
                }
            }
        });
        webView.setUpWebView();
        // Applied after the web view setup, every time the view is created.
        ThemeHelper.applyThemeToActivity(activity);
    }
}
