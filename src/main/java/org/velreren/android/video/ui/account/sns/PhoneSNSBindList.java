/*
 * Page that lists third-party accounts, here a single btn_bind_weibo button, and lets the user
 * bind or unbind it. When the view is created, and each time the page is shown again, it asks the
 * passport client to refresh user info. The refresh reports back through BindStatusHandler, which
 * relabels the button and hides the loading indicator. A tap checks the user's bind map: a bound
 * account gets an unbind confirmation, and an unbound one opens the SNSBIND page with an SNSType.
 */
package org.velreren.android.video.ui.account.sns;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyRequests;

import java.lang.ref.WeakReference;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.view.ThemeHelper;
import org.velreren.video.module.icommunication.ModuleCommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 三方账号列表
 */
public class PhoneSNSBindList extends A_BaseUIPage implements OnClickListener {

	public final String tag = this.getClass().getSimpleName();

	/**
	 * Title strings indexed by bind_type - 1 in the unbind toasts. With only one entry, those
	 * lookups expect bind_type - 1 to be 0.
	 */
	private static final int[] titleResIds = new int[] {
			AccountRes.String.psdk_sns_title_weibo };
	
	private TextView weiboButton;

	private View rootView = null;

	private BindStatusHandler handler = new BindStatusHandler(this);

	private static class BindStatusHandler extends Handler {
		/**
		 * Held weakly, so a pending message does not keep the page reachable; once the page is
		 * gone, messages are ignored.
		 */
		private WeakReference<PhoneSNSBindList> activityRef;

		public BindStatusHandler(PhoneSNSBindList activity) {
			activityRef = new WeakReference<PhoneSNSBindList>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PhoneSNSBindList activity = activityRef.get();
			// Only what == -1 refreshes the button label. Every message, whatever its what, hides
			// the loading indicator if the page still exists.
			switch (msg.what) {
			case -1:
				if (activity != null)
					activity.updateBindButton();
				break;
			default:
			}

			if (activity != null)
				activity.hideLoading();
		}
	}

	@Override
	protected int getLayoutId() {
		return AccountRes.Layout.psdk_sns_bind_list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// rootView must be set before the button lookups below, and the button and its click
		// listener are wired before loadUserInfo starts the refresh.
		rootView = view;
		initWeiboButton();
		setupBindWeiboButton();
		loadUserInfo();

		ThemeHelper.applyThemeToActivity(activity);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Reloads whenever the page becomes visible again, so the label follows the latest bind
		// state.
		if (!hidden) {
			loadUserInfo();
		}
	}

	public boolean setupBindWeiboButton() {
		setClickListenerById(AccountRes.Id.btn_bind_weibo);

		return false;
	}

	private void setClickListenerById(int viewResId) {
		if (rootView != null && rootView.findViewById(viewResId) != null)
			rootView.findViewById(viewResId).setOnClickListener(this);
	}

	/*
	 * 
	 * FEEDBACK SECTION
	 */

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == AccountRes.Id.btn_bind_weibo) {
			handleBindClick(v.getId());
		}
	}

	/**
	 * Only the weibo button's id fills in the SNSType; any other id leaves it at its defaults.
	 */
	private void handleBindClick(int rid) {
		SNSType snsType = new SNSType();
		if (rid == AccountRes.Id.btn_bind_weibo) {
			snsType.config_name = "weibo";
			snsType.bind_type = SNSType.SNSBIND_TYPE.SINA.ordinal();
			snsType.login_type = 2;
		}

		ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();
		PassportExBean passportExBean = PassportExBean.obtain(101);
		UserInfo userInfo = (UserInfo) passportModule.getDataFromModule(passportExBean);
		// Bind map keys are bind types as strings, so a bind_type of 5 is looked up as "5". A
		// present key means the account is bound and the tap offers unbinding; otherwise the bind
		// page opens with this SNSType as its data.
		if (userInfo.mBindMap != null && userInfo.mBindMap.containsKey("" + snsType.bind_type)) {
			showUnbindConfirm(snsType);
		} else {
			activity.showPage(PhoneAccountActivity.UiId.SNSBIND.ordinal(), snsType);
		}
	}

	private void showUnbindConfirm(final SNSType snsType) {
		// Only the OK button is given a listener, and that listener calls unbindSns.
		ConfirmDialog.createConfirmDialog((Activity) activity, getString(
				AccountRes.String.psdk_sns_unbind_msg),
				getString(AccountRes.String.psdk_sns_unbind_btn_ok),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						unbindSns(snsType);
					}
				},
				getString(AccountRes.String.psdk_sns_unbind_btn_cancel),
				null);
	}

	private void unbindSns(final SNSType snsType) {
		activity.showLoading(activity.getString(AccountRes.String.psdk_loading_data));
		ThirdpartyRequests.getBindUrl(snsType.bind_type, new HttpCallback() {

			@Override
			public void onSuccess(Object o) {
				handleUnbindResult((String) o);
			}

			@Override
			public void onError(Object o) {
				// The error path dismisses the loading indicator, like handleUnbindResult.
				activity.dismissLoading();
				PassportManager.getPreferenceStore().showToast(
						activity,
						activity.getString(
								AccountRes.String.psdk_sns_unbind_fail,
								activity.getString(titleResIds[snsType.bind_type - 1])));
			}

			public void handleUnbindResult(final String obj) {
				activity.dismissLoading();
				if (obj == null) {
					PassportManager.getPreferenceStore().showToast(
							activity,
							activity.getString(
									AccountRes.String.psdk_sns_unbind_fail,
									activity.getString(titleResIds[snsType.bind_type - 1])));
				} else if ("A00000".equals(obj)) {
					PassportManager.getPreferenceStore().showToast(
							activity,
							activity.getString(
									AccountRes.String.psdk_sns_unbind_success,
									activity.getString(titleResIds[snsType.bind_type - 1])));

					updateBindButton();
				} else {
					PassportManager.getPreferenceStore().showToast(
							activity,
							activity.getString(
									AccountRes.String.psdk_sns_unbind_fail,
									activity.getString(titleResIds[snsType.bind_type - 1])));
				}
			}
		});
	}

	/*
	 * 
	 * CHANGE APPEARANCE
	 */
	private void initWeiboButton() {
		weiboButton = (TextView) rootView.findViewById(AccountRes.Id.btn_bind_weibo);
	}

	private void loadUserInfo() {
		activity.showLoading(activity.getString(AccountRes.String.psdk_loading_data));
		PassportManager.getClient().refreshUserInfo(activity, handler);
	}

	private void hideLoading() {
		activity.dismissLoading();
	}

	/**
	 * Reads user info from the passport module with request 101. With a null bind map the label is
	 * left as it is. Otherwise it reads bound when the SINA bind type key is present, and bind
	 * when it is not.
	 */
	private void updateBindButton() {
		ModuleCommunication<PassportExBean> passportModule = ModuleManager.getInstance().getPassportModule();
		PassportExBean passportExBean = PassportExBean.obtain(101);
		UserInfo userInfo = (UserInfo) passportModule.getDataFromModule(passportExBean);
		if (userInfo.mBindMap != null) {
			if (weiboButton != null) {
				weiboButton
						.setText((userInfo.mBindMap
								.containsKey(""
										+ SNSType.SNSBIND_TYPE.SINA.ordinal())) ? AccountRes.String.psdk_snslist_bound
								: AccountRes.String.psdk_snslist_bind);
			}
		}
	}
}
