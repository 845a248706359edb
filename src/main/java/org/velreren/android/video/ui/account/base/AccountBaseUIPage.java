/*
 * Base for account pages hosted in PhoneAccountActivity: once its view exists a page applies the
 * activity theme and sends a page pingback under getRpage(), back presses are logged as clicks,
 * and helpers drive the host's top-right button and choose the login page. The helpers cast the
 * host activity to PhoneAccountActivity, so they work only when hosted there.
 */
package org.velreren.android.video.ui.account.base;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

/**
 * 账号相关页面的基类
 */
public abstract class AccountBaseUIPage extends A_BaseUIPage {

    public static final String PASSPORT_ONLINE_SERVICE = "https://help.videosite.example/m/?entry=passport";
    public static final String PASSPORT_ONLINE_SERVICE_TW = "https://help.videosite.example/m/?entry=tw-passport";
    /* UI相关 */
    protected View rootView = null;

    /* 页面控制行为 */
    protected void afterViewCreated() {
        ThemeHelper.applyThemeToActivity(activity);
        Pingback2.sendPage(getRpage());
    }

    protected abstract String getRpage();

    protected abstract String getPageTag();

    @Override
    public boolean onKeyEvent(int keycode, KeyEvent event) {
        // Only back is logged, tagged with this page's rpage value.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendClick("psprt_back", getRpage());
        }
        // passportSdk实现，返回钮事件统一在图层管理activity中处理，不需要在相应的子页面中处理
        return false;
    }

    protected void setupRegisterButton() {
        // The cast throws ClassCastException if the page sits in any other activity.
        final PhoneAccountActivity accountActivity = ((PhoneAccountActivity) activity);
        TextView rightBtn = accountActivity.getTopRightButton();
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText(AccountRes.String.psdk_phone_register);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportHelper.hideSoftInput(accountActivity);
                // Page ids are ordinals of PhoneAccountActivity.UiId, so reordering that enum
                // changes which page opens.
                accountActivity.goToPage(PhoneAccountActivity.UiId.REGISTER.ordinal());
            }
        });
    }

    /**
     * Hides the same top-right button that setupRegisterButton shows.
     */
    protected void hideBottomBar() {
        ((PhoneAccountActivity) activity).getTopRightButton().setVisibility(View.GONE);
    }

    public void openLoginPage() {
        PhoneAccountActivity accountActivity = ((PhoneAccountActivity) activity);
        // From the LoginByMobileUI page the SMS login opens; elsewhere mobile login opens when the
        // flow supports it, with SMS as the fallback.
        if ("LoginByMobileUI".equals(LoginFlow.getInstance().getCurrentPageTag())) {
            accountActivity.goToPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal());
        } else {
            if (LoginFlow.getInstance().isMobileLoginSupported()) {
                accountActivity.goToPage(PhoneAccountActivity.UiId.LOGIN_MOBILE.ordinal());
            } else {
                accountActivity.goToPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal());
            }
        }
    }
}
