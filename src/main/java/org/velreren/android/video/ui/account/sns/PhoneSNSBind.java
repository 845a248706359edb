/*
 * Page that binds a third-party account in an embedded ThirdpartyWebView. onViewCreated takes the
 * SNSType the host activity passed as extra data, titles the page from its login type and calls
 * initViews. initViews hooks up back navigation and a bind callback, then starts the bind for the
 * type's bind_type. The callback shows loading while binding; on success or failure it toasts the
 * result, destroys the web view and goes back.
 */
package org.velreren.android.video.ui.account.sns;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyBindCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.view.ThemeHelper;

public class PhoneSNSBind extends A_BaseUIPage {

	public final String tag = this.getClass().getSimpleName();

	private View rootView;
	private ThirdpartyWebView thirdpartyWebView;

	private SNSType snsType;

	@Override
	protected int getLayoutId() {
		return AccountRes.Layout.psdk_sns_webview;
	}

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			if (thirdpartyWebView != null) {
				thirdpartyWebView.stopLoading();
				thirdpartyWebView.destroy();
			}

			activity.goToPage(PhoneAccountActivity.UiId.SNSBINDLIST.ordinal());
		}

	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		rootView = view;

		Object obj = activity.getExtraData();
		// If the extra data is not an SNSType, including null, nothing is set up: snsType stays
		// null, the title is unchanged and no bind starts.
		if (obj instanceof SNSType) {
			snsType = (SNSType) obj;
			setTitle(activity.getString(PassportHelper.getLoginTitleResId(snsType.login_type)));
			initViews();
			
			ThemeHelper.applyThemeToActivity(activity);
		}
	}

	/**
	 * Needs rootView, which onViewCreated assigns before calling this.
	 */
	public void setTitle(String title) {
		TextView titleText = (TextView) rootView
				.findViewById(AccountRes.Id.phoneTitle);
		titleText.setText(title);
	}

	/*
	 * 
	 * FEEDBACK SECTION
	 */
	@SuppressLint("StringFormatInvalid")
	private void showBindSuccess() {
		// The toast names the account through the same title resource as the page title, chosen by
		// snsType.login_type.
		PassportManager.getPreferenceStore()
				.showToast(activity,
						activity.getString(
								AccountRes.String.psdk_sns_bind_success,
								activity.getString(PassportHelper.getLoginTitleResId(snsType.login_type))));

		thirdpartyWebView.destroy();
		activity.handleBack();
	}

	@SuppressLint("StringFormatInvalid")
	private void showBindFail() {
		PassportManager.getPreferenceStore().showToast(
				activity,
				activity.getString(AccountRes.String.psdk_sns_bind_fail,
						activity.getString(PassportHelper.getLoginTitleResId(snsType.login_type))));

		thirdpartyWebView.destroy();
		activity.handleBack();
	}

	public boolean initViews() {
		TextView phoneTopMyAccountBack = (TextView) rootView.findViewById(AccountRes.Id.phoneTopMyAccountBack);
		phoneTopMyAccountBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.handleBack();
			}

		});

		thirdpartyWebView = (ThirdpartyWebView) rootView.findViewById(AccountRes.Id.thirdpartyWebView);
		thirdpartyWebView.setThirdpartyBindCallback(new ThirdpartyBindCallback() {

			@Override
			public void onBindStart() {
				activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
			}

			@Override
			public void onBindSuccess() {
				// Loading is dismissed first; the result helper then toasts, destroys the web view
				// and navigates back.
				activity.dismissLoading();
				showBindSuccess();
			}

			@Override
			public void onBindFail() {
				activity.dismissLoading();
				showBindFail();
			}
		});

		// The bind starts after the callback is set, so onBindStart and the result reach this
		// page. snsType is non-null here when initViews is reached through onViewCreated, which
		// calls it only in the SNSType branch.
		thirdpartyWebView.startThirdpartyBind(snsType.bind_type);

		return true;
	}

}
