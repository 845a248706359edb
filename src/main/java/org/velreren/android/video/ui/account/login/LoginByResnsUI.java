/*
 * Shows the previous user's avatar and account name, with one button to log in again through the
 * third-party way used last time. onViewCreated runs initViews first, then showLastLoginWay.
 * showLastLoginWay maps the stored last login type to a byte tag on submitView and sets the
 * button's label and icon. If no supported and available way is found, it sends the activity to
 * the SMS login page instead. A click reads the tag back and calls the matching OtherWayView login
 * method. Activity results and view teardown are passed on to OtherWayView.
 */
package org.velreren.android.video.ui.account.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.StringUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.helper.LoginPreferences;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 「快捷登录」页面，以上次使用的第三方登录方式重新登录
 */
public class LoginByResnsUI extends AccountBaseUIPage {

    /**
     * Used both as this page's tag and as the current page tag recorded in LoginFlow.
     */
    public static final String PAGE_TAG = "LoginByResnsUI";
    private TextView wayNameView;
    private PDraweeView avatarView;
    private TextView reloginNameView;
    private View submitView;
    /**
     * The four tags only need to differ from each other. They are stored as boxed Byte values, and
     * onSubmitClick relies on that through its instanceof Byte check.
     */
    private static final byte TAG_WX = 1;
    private static final byte TAG_QQ = 2;
    private static final byte TAG_WB = 3;
    private static final byte TAG_BD = 4;
    private OtherWayView otherWayView;

    @Override
    protected String getRpage() {
        return "re_sns_login";
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    @Override
    protected int getLayoutId() {
        // The current page in LoginFlow is set each time the layout is requested, before any view
        // exists.
        LoginFlow.getInstance().setCurrentPageTag(PAGE_TAG);
        return AccountRes.Layout.psdk_login_resns;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // Must run before showLastLoginWay, which writes into avatarView, reloginNameView,
        // wayNameView and submitView and queries otherWayView.
        initViews();
        showLastLoginWay();
        PassportManager.getClient().getPageLifecycle().onCreate(activity);
        afterViewCreated();
        // The host activity must be a PhoneAccountActivity, because initFingerLogin casts it to
        // one.
        initFingerLogin(activity);
    }

    protected void initFingerLogin(Activity activity) {
        FingerLoginHelper.init((PhoneAccountActivity) activity);
    }

    private void showLastLoginWay() {
        ModuleCommunication<PassportExBean> module = ModuleManager.getInstance().getPassportModule();
        // The returned object is cast to UserInfo; its last icon and account name fill the header.
        UserInfo info = (UserInfo) module.getDataFromModule(PassportExBean.obtain(101));

        String lastIcon;
        // An empty last icon falls back to the bundled default avatar drawable.
        if (!StringUtils.isEmpty(lastIcon = info.getLastIcon())) {
            avatarView.setImageURI(Uri.parse(lastIcon));
        } else {
            avatarView.setImageResource(AccountRes.Drawable.psdk_my_main_login_img);
        }
        reloginNameView.setText(info.getUserAccount());

        // Declared final, so every branch below must assign it exactly once.
        final boolean needToSMSUI;
        String lastType;
        if (!StringUtils.isEmpty(lastType = LoginPreferences.getLastLoginWay())) {
            int type = 0;
            try {
                // A non-numeric stored value leaves type at 0, which falls to the default case.
                // For example, "abc" gives 0, so needToSMSUI becomes true and the SMS page opens.
                type = Integer.parseInt(lastType);
            } catch (Exception e) {
            }

            // Stored type 29 maps to TAG_WX, 4 to TAG_QQ, 1 to TAG_BD and 2 to TAG_WB. For
            // example, "4" with QQ unavailable sets needToSMSUI to true and leaves the tag unset.
            switch (type) {
                case 29:
                    if (otherWayView.isWxLoginAvailable(false)) {
                        needToSMSUI = false;
                        submitView.setTag(TAG_WX);
                        wayNameView.setText(AccountRes.String.psdk_resns_wx);
                        wayNameView.setCompoundDrawablesWithIntrinsicBounds(
                                        AccountRes.Drawable.psdk_icon_resns_wx, 0, 0, 0);
                    } else {
                        needToSMSUI = true;
                    }
                    break;
                case 4:
                    if (otherWayView.isQqLoginAvailable()) {
                        needToSMSUI = false;
                        submitView.setTag(TAG_QQ);
                        wayNameView.setText(AccountRes.String.psdk_resns_qq);
                        wayNameView.setCompoundDrawablesWithIntrinsicBounds(
                                        AccountRes.Drawable.psdk_icon_resns_qq, 0, 0, 0);
                    } else {
                        needToSMSUI = true;
                    }
                    break;
                // Unlike the other ways, this one has no availability check, so it is offered
                // whenever it was the last type.
                case 1:
                    needToSMSUI = false;
                    submitView.setTag(TAG_BD);
                    wayNameView.setText(AccountRes.String.psdk_resns_bd);
                    wayNameView.setCompoundDrawablesWithIntrinsicBounds(
                                    AccountRes.Drawable.psdk_icon_resns_bd, 0, 0, 0);
                    break;
                case 2:
                    if (otherWayView.isWeiboLoginAvailable()) {
                        needToSMSUI = false;
                        submitView.setTag(TAG_WB);
                        wayNameView.setText(AccountRes.String.psdk_resns_wb);
                        wayNameView.setCompoundDrawablesWithIntrinsicBounds(
                                        AccountRes.Drawable.psdk_icon_resns_wb, 0, 0, 0);
                    } else {
                        needToSMSUI = true;
                    }
                    break;
                default:
                    needToSMSUI = true;
                    break;
            }
        } else {
            needToSMSUI = true;
        }

        // On this path submitView keeps no Byte tag, so onSubmitClick does nothing if this page is
        // shown again.
        if (needToSMSUI) {
            activity.startPage(PhoneAccountActivity.UiId.LOGIN_SMS.ordinal(), true, null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The bottom bar is hidden again every time the page becomes visible, not only when the
        // views are first built.
        if (!hidden) {
            hideBottomBar();
        }
    }
    
	/**
	 * Finds the views, sets the protocol text and the submit listener, and gives OtherWayView this
	 * fragment before it is used for logins.
	 */
	public void initViews() {
		final TextView mProtocolTv = (TextView) rootView.findViewById(AccountRes.Id.psdk_tv_protocol);
		PassportHelper.setProtocolText(activity, mProtocolTv);

		avatarView = (PDraweeView) rootView.findViewById(AccountRes.Id.phone_avatar_icon);
		reloginNameView = (TextView) rootView.findViewById(AccountRes.Id.tv_relogin_name);
		wayNameView = (TextView) rootView.findViewById(AccountRes.Id.tv_submit);
		submitView = rootView.findViewById(AccountRes.Id.rl_submit);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmitClick();
			}
		});
		otherWayView = (OtherWayView) rootView.findViewById(AccountRes.Id.other_way_view);
		otherWayView.setFragment(this);
		hideBottomBar();
	}

    private void onSubmitClick() {
        final Object tag = submitView.getTag();
        // A missing tag (null) or a tag of another type skips the switch, so the click has no
        // effect.
        if (tag instanceof Byte) {
            switch ((Byte) tag) {
                case TAG_BD:
                    otherWayView.loginBaidu(activity);
                    break;
                case TAG_WB:
                    otherWayView.loginWeibo(activity);
                    break;
                case TAG_WX:
                    otherWayView.loginWechat(activity, false);
                    break;
                case TAG_QQ:
                    otherWayView.loginQq(activity);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards against a result that arrives before initViews has assigned otherWayView.
        if (otherWayView != null)
            otherWayView.handleActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels OtherWayView's pending callbacks once the view is gone; the null check covers a
        // view that was never initialised.
        if (otherWayView != null)
            otherWayView.cancelPendingCallbacks();
    }
    
}
