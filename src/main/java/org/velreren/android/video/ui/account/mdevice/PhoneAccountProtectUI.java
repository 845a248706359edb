/*
 * Shows the account-protection page: the list of online devices, an error view for retry and a
 * button that opens the trust-device page. Data comes from two chained passport requests:
 * device-management info first, then online devices. Both results are stored in the MdeviceSession
 * singleton, and the list is always rendered from that session. On creation, an extra-data flag
 * picks either a fresh load or the cached session data, and every time the page is shown again it
 * runs the full load. Pull-to-refresh fetches only online devices. Each callback touches views
 * only while the fragment is still added.
 */
package org.velreren.android.video.ui.account.mdevice;

import org.velreren.basecore.uiutils.UiDensityUtils;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;
import org.velreren.basecore.uiutils.UiDensityUtils;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.android.corejar.log.CoreLog;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

public class PhoneAccountProtectUI extends AccountBaseUIPage {

    public static final String PAGE_TAG = "PhoneAccountProtectUI";

    private View errorLayout;
    private View contentLayout;
    private PLinearLayout statusLayout;
    private PTextView openTipView;
    private PTextView onlineDeviceTitle;
    private PtrSimpleRecyclerView deviceListView;
    private PRelativeLayout loginProtectTips;
    private PTextView toLoginProtectButton;
    private DeviceListAdapter adapter;
    private OnlineDeviceInfo onlineDeviceInfo;
    /**
     * Read from the "isNeedRefreshData" extra; true means fetch from the network on creation,
     * false means render whatever the session already holds.
     */
    private boolean needRefreshData;

    @Override
    protected int getLayoutId() {
        return AccountRes.Layout.psdk_protect;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews looks everything up from rootView, so it must be set first.
        rootView = view;
        readArguments();
        initViews();
        if (needRefreshData) {
            loadDevices();
        } else {
            // If the session holds no online-device info yet, this shows an empty list.
            showDeviceList();
        }
        if(CoreLog.isDebug()){
            LogBuffer.logFormat(PAGE_TAG,"%s,%s", PassportSession.getUserId(),PassportManager.getClientParams().getDeviceId());
        }
        afterViewCreated();
    }


    /**
     * If the extra data is not a Bundle, the flag keeps its current value, which starts as false.
     */
    private void readArguments() {
        Object data = activity.getExtraData();
        if (data instanceof Bundle) {
            Bundle bundle = (Bundle) data;
            needRefreshData = bundle.getBoolean("isNeedRefreshData", false);
        }
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }

    /**
     * The session's management value wins: 1 gives "dev_protd". Otherwise the page's
     * onlineDeviceInfo decides. For example, with management 3 and an empty alertMsg the result is
     * "dev_noprot". Before showDeviceList first sets onlineDeviceInfo, this returns an empty
     * string.
     */
    @Override
    protected String getRpage() {
        if(MdeviceSession.getInstance().getDeviceManagement() == 1){
            return "dev_protd";
        }else if(onlineDeviceInfo != null){
            if(TextUtils.isEmpty(onlineDeviceInfo.alertMsg)){
                return "dev_noprot";
            }else{
                return "dev_nosugprot";
            }
        }else{
            return "";
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be a PhoneAccountActivity, or this cast throws.
        activity = (PhoneAccountActivity) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again always triggers the full two-step load, whatever needRefreshData
        // said.
        if (!hidden) {
            loadDevices();
        }
    }

    private void initViews() {
        errorLayout = rootView.findViewById(AccountRes.Id.rl_error_layout);
        contentLayout = rootView.findViewById(AccountRes.Id.rl_content_layout);

        // The cast assumes the content layout sits in a RelativeLayout; the bottom margin is 70dp
        // converted to pixels for the current density.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, UiDensityUtils.dpToPx(70.0F));
        contentLayout.setLayoutParams(layoutParams);

        deviceListView = rootView.findViewById(AccountRes.Id.rcv_online_device);
        openTipView = rootView.findViewById(AccountRes.Id.txt_open_tip);
        statusLayout = rootView.findViewById(AccountRes.Id.pl_status);
        onlineDeviceTitle = rootView.findViewById(AccountRes.Id.tv_online_device);
        loginProtectTips = rootView.findViewById(AccountRes.Id.psdk_rl_login_protect_bottom_tips);
        toLoginProtectButton = rootView.findViewById(AccountRes.Id.psdk_to_login_protect);
        toLoginProtectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTrustDeviceUI();
            }
        });

        // The status block and open tip start hidden, and nothing in this page shows them again.
        statusLayout.setVisibility(View.GONE);
        openTipView.setVisibility(View.GONE);

        deviceListView.setLayoutManager(new LinearLayoutManager(activity));
        // Load-more is turned off; both listener paths re-fetch online devices without the loading
        // dialog.
        deviceListView.setPullLoadEnable(false);
        deviceListView.setOnRefreshListener(new PtrAbstractLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOnlineDevices(false);
            }

            @Override
            public void onLoadMore() {
                loadOnlineDevices(false);
            }
        });
        // Tapping the error view retries the full load, not just the device list.
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDevices();
            }
        });
    }


    /**
     * All three sections are hidden first, so only the loading dialog shows until a callback picks
     * the list or the error view. A null payload from either request is routed to that request's
     * onError, so null and network failure look the same to the user.
     */
    private void loadDevices() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loginProtectTips.setVisibility(View.GONE);

        activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestMdeviceInfo(new HttpCallback<MdeviceInfo>() {
            @Override
            public void onSuccess(MdeviceInfo object) {
                onMdeviceInfoLoaded(object);
            }

            public void onMdeviceInfoLoaded(MdeviceInfo data) {
                if (data == null) {
                    this.onError(null);
                } else {
                    // The session is updated even if the fragment has since been detached; only
                    // the follow-up request and UI work need isAdded.
                    MdeviceSession.getInstance().setMdeviceInfo(data);
                    if (isAdded()) {
                        MdeviceRequests.requestOnlineDevices(new HttpCallback<OnlineDeviceInfo>() {
                            @Override
                            public void onSuccess(OnlineDeviceInfo object) {
                                onOnlineDevicesLoaded(object);
                            }

                            public void onOnlineDevicesLoaded(OnlineDeviceInfo data) {
                                if (data == null) {
                                    this.onError(null);
                                } else {
                                    MdeviceSession.getInstance().setOnlineDeviceInfo(data);
                                    // openProtect maps to management value 1, and anything else
                                    // maps to 3. getRpage depends on these values.
                                    if (data.openProtect) {
                                        MdeviceSession.getInstance().setDeviceManagement(1);
                                    } else {
                                        MdeviceSession.getInstance().setDeviceManagement(3);
                                    }
                                    if (isAdded()) {
                                        activity.dismissLoading();
                                        showDeviceList();
                                    }
                                }
                            }

                            @Override
                            public void onError(Object data) {
                                if (isAdded()) {
                                    activity.dismissLoading();
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Object error) {
                if (isAdded()) {
                    activity.dismissLoading();
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The adapter is built with the current stat name and a fresh copy of the session data. A null
     * info object passes null devices to updateDevices.
     */
    private void showDeviceList() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loginProtectTips.setVisibility(View.VISIBLE);

        onlineDeviceTitle.setText(AccountRes.String.psdk_phone_my_account_user_onlinedevice);
        onlineDeviceInfo = MdeviceSession.getInstance().getOnlineDeviceInfo();
        // The adapter is rebuilt on every show. onlineDeviceInfo must be read before
        // getRpage runs, because the stat name depends on it.
        adapter = new DeviceListAdapter(activity, 0, getRpage(), null);
        deviceListView.setAdapter(adapter);
        adapter.updateDevices(onlineDeviceInfo != null ? onlineDeviceInfo.devices : null);
    }

    /**
     * Stops the pull-to-refresh indicator before rebuilding the list from the session.
     */
    private void refreshDeviceList() {
        deviceListView.refreshComplete();
        onlineDeviceInfo = MdeviceSession.getInstance().getOnlineDeviceInfo();
        showDeviceList();
    }

    /**
     * Fetches only online devices: unlike loadDevices, it leaves the management value and
     * device-management info unchanged. The flag only controls whether the loading dialog is
     * shown.
     */
    private void loadOnlineDevices(boolean loading) {
        if (loading) {
            activity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        }
        MdeviceRequests.requestOnlineDevices(new HttpCallback<OnlineDeviceInfo>() {
            @Override
            public void onSuccess(OnlineDeviceInfo object) {
                onOnlineDevicesLoaded(object);
            }

            public void onOnlineDevicesLoaded(OnlineDeviceInfo data) {
                if (data == null) {
                    this.onError(null);
                } else {
                    MdeviceSession.getInstance().setOnlineDeviceInfo(data);
                    if (isAdded()) {
                        activity.dismissLoading();
                        refreshDeviceList();
                    }
                }
            }

            @Override
            public void onError(Object data) {
                if (isAdded()) {
                    activity.dismissLoading();
                    PassportManager.getPreferenceStore().showToast(activity, AccountRes.String.psdk_tips_network_fail_and_try);
                    // Even on failure the list is rebuilt from the cached session, so the refresh
                    // indicator is stopped and the old data stays visible.
                    refreshDeviceList();
                }
            }
        });
    }

    /**
     * The trust-device page is told not to refresh its data on open.
     */
    private void openTrustDeviceUI() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedRefreshData", false);
        activity.showPage(PhoneAccountActivity.UiId.TRUST_DEVICE.ordinal(), bundle);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key logs a click with the current stat name. Returning false leaves the key
        // unhandled, so normal back handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Pingback2.sendClick("account_accguard_back", getRpage());
        }
        return false;
    }
}
