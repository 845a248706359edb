/*
 * Shows the login-protection switch and, when protection is on, the list of trusted devices,
 * keeping the shared data in the MdeviceSession singleton. When the activity's extra bundle asks
 * for a refresh, the page first finds or fetches the online-device info, turns its openProtect
 * flag into a management value and then loads; otherwise it draws straight from the cached trust
 * devices. Loading trust devices chains two requests, requestTrustDevices then
 * requestOnlineDevicesForTrust, and only after both succeed is the view redrawn or the pulled list
 * refreshed. A tap on the switch sends an open or close request and then reloads or redraws the
 * page.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.utils.Pingback2;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

public class PhoneTrustDeviceUI extends AccountBaseUIPage {
    public static final String PAGE_TAG = "PhoneTrustDeviceUI";

    /**
     * Read from the activity's extra bundle; when true, the page rebuilds the protection state
     * from online-device info instead of drawing from the cache.
     */
    private boolean needRefreshData;
    /**
     * Matches the switch icon last drawn by updateProtectView and decides whether a tap on the
     * switch closes or opens protection.
     */
    private boolean protectEnabled;
    private View errorLayout, contentLayout;
    private PtrSimpleRecyclerView onlineDeviceList;
    private DeviceListAdapter adapter;
    private PTextView onlineDeviceTip, protectStatusView, openTipView;
    private PTextView loginProtectView;
    private ImageView arrowView;
    /**
     * Latest trust-device data, taken from the session by updateProtectView or set by a successful
     * trust-device request; refreshDeviceList gives its device list to the adapter.
     */
    private OnlineDeviceInfo onlineDeviceInfo;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_protect;
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        rootView = contentView;
        // Must come before the branch below, because it is what sets needRefreshData.
        readIntentArguments();
        // Views and the adapter have to exist before either branch runs, since both paths end up
        // writing to them.
        bindViews();
        if (needRefreshData) {
            loadDeviceInfo();
        } else {
            updateProtectView();
        }
        setListeners();
        afterViewCreated();
    }

    private void bindViews() {
        errorLayout = rootView.findViewById(AccountRes.Id.rl_error_layout);
        contentLayout = rootView.findViewById(AccountRes.Id.rl_content_layout);
        onlineDeviceList = (PtrSimpleRecyclerView) rootView.findViewById(AccountRes.Id.rcv_online_device);
        onlineDeviceTip = (PTextView) rootView.findViewById(AccountRes.Id.tv_online_device);
        loginProtectView = (PTextView) rootView.findViewById(AccountRes.Id.tv_login_protct);
        protectStatusView = (PTextView) rootView.findViewById(AccountRes.Id.tv_protect_status);
        openTipView = (PTextView) rootView.findViewById(AccountRes.Id.txt_open_tip);
        arrowView = (ImageView) rootView.findViewById(AccountRes.Id.arrow);
        onlineDeviceList.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new DeviceListAdapter(activity, 1, "", this);
        onlineDeviceList.setAdapter(adapter);
    }

    private void updateProtectView() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        protectStatusView.setVisibility(View.GONE);
        arrowView.setVisibility(View.GONE);
        // These padding values are raw pixels, and they replace whatever padding the layout gave
        // the view.
        loginProtectView.setPadding(24, 0, 24, 0);

        onlineDeviceInfo = MdeviceSession.getInstance().getTrustDevices();
        // With nothing cached, the trust devices are loaded; on success that chain stores them in
        // the session and calls this method again, which then takes the other branch.
        if (onlineDeviceInfo == null) {
            loadOnlineDevices(false);
        } else {
            OnlineDeviceInfo.NumItem numberInfo = onlineDeviceInfo.numItem;
            if (numberInfo != null) {
                // The format string receives three counts from numItem in pad, mba, pca order;
                // when numItem is null the tip keeps its previous text.
                String loginProtectTip = String.format(getString(AccountRes.String.psdk_open_protect_tip),
                        numberInfo.pad, numberInfo.mba, numberInfo.pca);
                openTipView.setText(loginProtectTip);
            }
            // Only management value 1 draws the switch on and shows the device list; any other
            // value, such as 2 or 3, draws it off and hides the list.
            if (MdeviceSession.getInstance().getDeviceManagement() == 1) {
                protectEnabled = true;
                loginProtectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AccountRes.Drawable.psdk_switch_selected, 0);
                onlineDeviceTip.setVisibility(View.VISIBLE);
                onlineDeviceTip.setText(getString(AccountRes.String.psdk_granted_device));
                onlineDeviceList.setVisibility(View.VISIBLE);
                adapter.updateDevices(onlineDeviceInfo.devices);
            } else {
                loginProtectView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AccountRes.Drawable.psdk_switch_not_selected, 0);
                protectEnabled = false;
                onlineDeviceTip.setVisibility(View.GONE);
                onlineDeviceList.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners() {
        loginProtectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When protection is on, closing needs confirmation: only the left dialog button
                // sends the close request, while the right one only logs a click. When it is off,
                // opening is requested at once.
                if (protectEnabled) {
                    Pingback2.sendClick("prot_swhclse", getRpage());
                    Pingback2.sendPage("prot_confcls");
                    ConfirmDialog.createConfirmDialog(activity,
                            getString(AccountRes.String.psdk_close_login_protect_tip),
                            getString(AccountRes.String.psdk_phone_my_account_user_closeprotect_text_left),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("prot_clseok", "prot_confcls");
                                    disableProtect();
                                }
                            },
                            getString(AccountRes.String.psdk_phone_my_account_user_closeprotect_text_right),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("prot_clsfail", "prot_confcls");
                                }
                            });
                } else {
                    Pingback2.sendClick("prot_swlopn", getRpage());
                    enableProtect();
                }
            }
        });

        // Only pull-down refresh is used; it reloads the trust devices without the blocking
        // loading dialog.
        onlineDeviceList.setPullLoadEnable(false);
        onlineDeviceList.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadOnlineDevices(true);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * The pull spinner is always stopped; only on success does the adapter get the devices from
     * the field, or null when the field is null.
     */
    private void refreshDeviceList(boolean success) {
        onlineDeviceList.refreshComplete();
        if (success) {
            adapter.updateDevices(onlineDeviceInfo == null ? null : onlineDeviceInfo.devices);
        }
    }

    private void loadDeviceInfo() {
        // In the fetch branch, each callback dismisses this dialog if the page is still added.
        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        OnlineDeviceInfo onlineDeviceInfo = MdeviceSession.getInstance().getOnlineDeviceInfo();
        if (onlineDeviceInfo == null) {
            MdeviceRequests.requestOnlineDevices(new HttpCallback<OnlineDeviceInfo>() {

                @Override
                public void onSuccess(OnlineDeviceInfo data) {
                    onDeviceInfoFetched(data);
                }

                @Override
                public void onError(Object e) {
                    // isAdded guards each UI step because the response can arrive after the page
                    // has left its activity.
                    if (isAdded()) {
                        activity.dismissLoading();
                        PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                    }
                }

                // A null body is treated like a network error. A non-null result is stored in the
                // session even when the page is gone, so it is there for a later visit.
                private void onDeviceInfoFetched(OnlineDeviceInfo onlineDeviceInfo) {
                    if (onlineDeviceInfo == null) {
                        onError(null);
                    } else {
                        MdeviceSession.getInstance().setOnlineDeviceInfo(onlineDeviceInfo);
                        if (isAdded()) {
                            activity.dismissLoading();
                            afterDeviceInfoLoaded();
                        }
                    }
                }
            });
        } else {
            afterDeviceInfoLoaded();
        }
    }

    /**
     * The online-device info's openProtect decides whether protection is already on. It is turned
     * into management value 1 or 3 before the view is drawn.
     */
    private void afterDeviceInfoLoaded() {
        // The session info is not null here, because both callers reach this method only after
        // finding it in the session or storing a non-null result.
        if (MdeviceSession.getInstance().getOnlineDeviceInfo().openProtect) {
            MdeviceSession.getInstance().setDeviceManagement(1);
            loadOnlineDevices(false);
        } else {
            MdeviceSession.getInstance().setDeviceManagement(3);
            updateProtectView();
        }
    }

    public void loadOnlineDevices(final boolean isRefresh) {
        // A pull refresh already shows its own spinner, so the loading dialog is shown only for a
        // first load.
        if (!isRefresh) {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        }
        MdeviceRequests.requestTrustDevices(new HttpCallback<OnlineDeviceInfo>() {

            @Override
            public void onSuccess(OnlineDeviceInfo data) {
                onOnlineDevicesFetched(data);
            }

            @Override
            public void onError(Object e) {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                    // Stops the pull spinner so the list does not stay in its refreshing state.
                    if (isRefresh) {
                        refreshDeviceList(false);
                    }
                }
            }

            // On success, the data goes into both the field and the session before the second
            // request, fetchDeviceInfo, is made with the same isRefresh flag; a null body goes
            // through onError instead.
            private void onOnlineDevicesFetched(OnlineDeviceInfo onlineDeviceInfo) {
                if (onlineDeviceInfo == null) {
                    onError(null);
                } else if (isAdded()) {
                    activity.dismissLoading();
                    PhoneTrustDeviceUI.this.onlineDeviceInfo = onlineDeviceInfo;
                    MdeviceSession.getInstance().setTrustDevices(PhoneTrustDeviceUI.this.onlineDeviceInfo);
                    fetchDeviceInfo(isRefresh);
                }
            }
        });
    }

    /**
     * Last step of the load chain: a pull refresh only updates the list, while a first load
     * redraws the whole protection view.
     */
    private void afterDeviceFetched(boolean isRefresh) {
        if (isRefresh) {
            refreshDeviceList(true);
        } else {
            updateProtectView();
        }
    }

    private void disableProtect() {
        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestCloseDeviceProtect(new HttpCallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                onDisableSucceeded(data);
            }

            @Override
            public void onError(Object e) {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            }

            // Setting 2 before updateProtectView makes it draw the switch off and hide the list;
            // if trust devices are still cached, that redraw makes no request.
            private void onDisableSucceeded(Void data) {
                if (isAdded()) {
                    activity.dismissLoading();
                    MdeviceSession.getInstance().setDeviceManagement(2);
                    updateProtectView();
                }
            }
        });
    }

    private void enableProtect() {
        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestOpenDeviceProtect(new HttpCallback<Void>() {

            @Override
            public void onSuccess(Void data) {
                onEnableSucceeded(data);
            }

            @Override
            public void onError(Object e) {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            }

            // Sets 1 first so the redraw at the end of the reload shows the switch on, then
            // reloads the trust devices so the list is current.
            private void onEnableSucceeded(Void data) {
                if (isAdded()) {
                    activity.dismissLoading();
                    MdeviceSession.getInstance().setDeviceManagement(1);
                    loadOnlineDevices(false);
                }
            }
        });
    }

    /**
     * needRefreshData stays false when the extra data is not a Bundle or lacks the key.
     */
    private void readIntentArguments() {
        Bundle arguments;
        Object extraData = activity.getExtraData();

        if (extraData instanceof Bundle) {
            arguments = (Bundle) extraData;
            needRefreshData = arguments.getBoolean("isNeedRefreshData", false);
        }
    }

    @Override
    protected String getPageTag() {
        return PhoneTrustDeviceUI.PAGE_TAG;
    }

    @Override
    protected String getRpage() {
        // Only management value 1 gives the open page name; 2, 3 and any other value give the
        // closed one.
        return MdeviceSession.getInstance().getDeviceManagement() != 1 ?
                "prot_cls" : "prot_ok";
    }

    /**
     * Second request of the load chain. On success its result is saved through
     * setAddToTrustDevices before afterDeviceFetched runs, and a null body goes through onError.
     */
    private void fetchDeviceInfo(final boolean isRefresh) {
        if (!isRefresh) {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        }
        MdeviceRequests.requestOnlineDevicesForTrust(new HttpCallback<OnlineDeviceInfo>() {

            @Override
            public void onSuccess(OnlineDeviceInfo data) {
                onTrustDevicesFetched(data);
            }

            @Override
            public void onError(Object e) {
                // A failed pull-to-refresh at this step must still stop its spinner.
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                    if (isRefresh) {
                        refreshDeviceList(false);
                    }
                }
            }

            private void onTrustDevicesFetched(OnlineDeviceInfo onlineDeviceInfo) {
                if (onlineDeviceInfo == null) {
                    onError(null);
                } else if (isAdded()) {
                    activity.dismissLoading();
                    MdeviceSession.getInstance().setAddToTrustDevices(onlineDeviceInfo);
                    afterDeviceFetched(isRefresh);
                }
            }
        });
    }

}
