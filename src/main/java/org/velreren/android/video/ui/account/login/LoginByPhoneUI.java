/*
 * Shows a password login page that takes a phone number and a region code. The region is restored
 * from saved preferences, or else defaults to Taiwan ("886") or mainland ("86") depending on the
 * UI config. Choosing a region in AreaCodeListActivity (request code 0) updates it and saves it.
 * Watchers on the phone and password fields toggle their clear buttons and enable login only when
 * a password has been typed and isPhoneValid passes. The getAreaCode, getAreaName and
 * getPhoneNumber overrides supply these inputs to AbsPwdLoginUI.
 */
package org.velreren.android.video.ui.account.login;

import com.iqiyi.passportsdk.login.LoginFlow;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.utils.Pingback2;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.areacode.AreaCodeListActivity;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class LoginByPhoneUI extends AbsPwdLoginUI {
    public final static String PAGE_TAG = "LoginByPhoneUI";

    private EditText phoneEditText;
    private ImageView clearButton;
    private TextView regionView;
    /**
     * Numeric region code such as "86"; used by isPhoneValid and returned by getAreaCode.
     */
    private String regionCode;

    /**
     * True while the password field is non-empty; only the password watcher updates it.
     */
    private boolean hasPasswordInput;

    @Override
    protected int getLayoutId() {
        // Uses getPageTag, so the LoginFlow tag always equals PAGE_TAG.
        LoginFlow.getInstance().setCurrentPageTag(getPageTag());
        return R.layout.psdk_login_phone;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // initRegion writes regionView, so it relies on initViews having bound that view.
        initRegion();

        ImageView headImg = (ImageView) this.rootView.findViewById(R.id.iv_icon_logo);
        headImg.setImageDrawable(PassportManager.getUiConfig().getLogoDrawable());
        ThemeHelper.animateLogoIn(headImg);
        afterViewCreated();
    }

    public void initViews() {
        // etPwd, tvLogin and imgDeleteBtn are inherited, so the superclass binds them before the
        // watchers below use them.
        super.initViews();
        regionView = (TextView) rootView.findViewById(R.id.phone_my_account_region_choice);
        regionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Pingback2.sendClick("psprt_region", getRpage());
                PassportHelper.hideSoftInput(activity);
                Intent intent = new Intent(activity, AreaCodeListActivity.class);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });
        clearButton = (ImageView) rootView.findViewById(R.id.img_delete_t);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the field fires the phone watcher, which hides this button and disables
                // login.
                phoneEditText.setText(null);
            }
        });
        TextView mProtocolTv = (TextView) rootView.findViewById(R.id.psdk_tv_protocol);
        PassportHelper.setProtocolText(activity, mProtocolTv);
        phoneEditText = (EditText) rootView.findViewById(R.id.et_phone);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // DO NOTHING
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // DO NOTHING
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // hasPasswordInput is only set by the password watcher, so the login button stays
                // disabled until a password has been typed, even when the phone number is valid.
                tvLogin.setEnabled(hasPasswordInput && isPhoneValid());
            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // DO NOTHING
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // DO NOTHING
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && editable.length() > 0) {
                    imgDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    imgDeleteBtn.setVisibility(View.GONE);
                }
                if (editable != null) {
                    // A null editable leaves both hasPasswordInput and the login button unchanged.
                    hasPasswordInput = editable.toString().length() != 0;
                    tvLogin.setEnabled(hasPasswordInput && isPhoneValid());
                }
            }
        });
        afterViewCreated();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs afterViewCreated again each time the page becomes visible.
            afterViewCreated();
        }
    }

    private boolean isPhoneValid() {
        // Valid if the field is non-empty and StringUtils accepts it for the region; otherwise it
        // falls back on length: exactly 11 characters for "86", exactly 10 for "886", and any
        // non-empty text for other regions. For example, "0912345678" under "886" passes on the
        // 10-character rule even if the validator rejects it.
        return (phoneEditText.length() != 0 && StringUtils.isPhoneNumberValid(regionCode, phoneEditText.getText().toString())) || ("86".equals(regionCode) ? phoneEditText.length() == 11 : ("886".equals(regionCode) ? phoneEditText.length() == 10 : phoneEditText.length() != 0));
    }

    private void initRegion() {
        String regionCodeTemp = LoginPreferences.getLastRegionCode();
        String regionNameTemp = LoginPreferences.getLastRegionName();

        // The saved region is restored only if both code and name are present; if either is empty,
        // the page falls back to the mode default.
        if (TextUtils.isEmpty(regionCodeTemp) || TextUtils.isEmpty(regionNameTemp)) {
            boolean isTaiwan = PassportManager.getUiConfig().isTaiwanMode();
            regionView
                    .setText(isTaiwan ? R.string.psdk_phone_my_setting_region_taiwan
                            : R.string.psdk_phone_my_setting_region_mainland);
            regionCode = isTaiwan ? "886" : "86";
        } else {
            regionCode = regionCodeTemp;
            regionView.setText(regionNameTemp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Region region = data.getParcelableExtra("region");

            // A result without a region changes nothing.
            if (region != null) {
                regionCode = region.regionCode;
                // Validity depends on regionCode, so it is re-checked here: a 10-digit number that
                // fails the "86" length rule passes under "886".
                tvLogin.setEnabled(hasPasswordInput && isPhoneValid());
                regionView.setText(region.regionName);
                // Saved so that initRegion restores this region next time.
                LoginPreferences.setLastRegionCode(regionCode);
                LoginPreferences.setLastRegionName(region.regionName);
            }
        }
    }

    @Override
    protected String getAreaCode() {
        return regionCode;
    }

    @Override
    protected String getAreaName() {
        // Returns whatever the region view shows, either a saved name or the default string.
        return regionView.getText().toString();
    }

    @Override
    protected String getPhoneNumber() {
        return phoneEditText.getText().toString();
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        return "account_login";
    }

    @Override
    protected Fragment getHostFragment() {
        return this;
    }
}
