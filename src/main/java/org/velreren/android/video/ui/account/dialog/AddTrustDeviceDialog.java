/*
 * Shows a bottom-anchored dialog that lists the devices the session offers for adding to the
 * trusted set, lets the user tick some, and submits them in one request. Views and the list
 * adapter are rebuilt on every resume and then filled from MdeviceSession's add-to-trust list.
 * Selection changes come back through updateSelection, which enables or disables the add button.
 * After a successful request, the accepted devices are appended to the session's trusted list and
 * taken off its add-to-trust list before the dialog closes.
 */
package org.velreren.android.video.ui.account.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.api.http.HttpCallback;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.Pingback2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.mdevice.TrustDeviceAdapter;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.basecore.widget.ptr.widget.PtrSimpleRecyclerView;

public class AddTrustDeviceDialog extends DialogFragment implements View.OnClickListener {


    private static final String TAG = "AddTrustDeviceDialog-->";
    private View rootView;
    private PTextView addButton;
    private ImageView closeButton;
    private PtrSimpleRecyclerView deviceList;
    private Dialog dialog;
    private A_BaseUIPageActivity pageActivity;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Devices currently ticked. The list is created lazily by updateSelection and is trimmed by
     * the request result before being merged into the session lists.
     */
    private List<OnlineDeviceInfo.Device> selectedDevices;
    private TrustDeviceAdapter adapter;
    private int height = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No attach flag is passed, so a non-null container also receives the inflated layout.
        rootView = inflater.inflate(AccountRes.Layout.psdk_add_trust_device, container);
        dialog = getDialog();
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // The window is made title-less, padding-free and transparent, and is stretched across the
        // bottom edge, so the layout's own background forms the visible sheet.
        WindowManager.LayoutParams wl = getDialog().getWindow().getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The host must be an A_BaseUIPageActivity or this cast fails; it later drives the loading
        // indicator and gives the adapter its context.
        pageActivity = (A_BaseUIPageActivity) getActivity();
        Pingback2.sendPage(getPageKey());
        return rootView;
    }

    private String getPageKey() {
        return "dev_addtr";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both run on every resume, so a fresh adapter is created and reloaded from the session
        // each time the fragment returns to the foreground.
        initViews();
        loadOnlineDevices();
    }

    private void loadOnlineDevices() {
        OnlineDeviceInfo allOnlineDevices = MdeviceSession.getInstance().getAddToTrustDevices();
        if (allOnlineDevices != null && allOnlineDevices.devices.size() != 0) {
            adapter.setDevices(allOnlineDevices.devices);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is told of a dismissal whenever the fragment stops, with a null dialog
        // argument, so it must not rely on that parameter.
        if (dismissListener != null) {
            dismissListener.onDismiss(null);
        }
    }

    private void initViews() {
        addButton = (PTextView) rootView.findViewById(AccountRes.Id.btn_add_device);
        closeButton = (ImageView) rootView.findViewById(AccountRes.Id.img_close);
        deviceList = (PtrSimpleRecyclerView) rootView.findViewById(AccountRes.Id.ptr_device_list);
        deviceList.setLayoutManager(new LinearLayoutManager(pageActivity));
        // The adapter receives this fragment, which gives it access to the public updateSelection.
        adapter = new TrustDeviceAdapter(pageActivity, this);
        deviceList.setAdapter(adapter);
        deviceList.setPullRefreshEnable(false);
        deviceList.setPullLoadEnable(false);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // The add button sends a pingback and submits the selection; the close button sends a
        // different pingback and dismisses without touching the session.
        int id = v.getId();
        if (id == AccountRes.Id.btn_add_device) {
            Pingback2.sendPageWithSeat(getPageKey(), getPageKey());
            addSelectedDevices();
        } else if (id == AccountRes.Id.img_close) {
            Pingback2.sendPageWithSeat("dev_addcls", getPageKey());
            dialog.dismiss();
        }
    }

    /**
     * Removal uses Device.equals, so ticking the same device twice and unticking it once still
     * leaves one copy. The add button is enabled and clickable only while the list is non-empty.
     */
    public void updateSelection(OnlineDeviceInfo.Device d, boolean selected) {
        if (selectedDevices == null) {
            selectedDevices = new ArrayList<>();
        }
        if (selected) {
            selectedDevices.add(d);
        } else {
            selectedDevices.remove(d);
        }
        if (selectedDevices.size() > 0) {
            addButton.setEnabled(true);
            addButton.setClickable(true);
        } else {
            addButton.setEnabled(false);
            addButton.setClickable(false);
        }
    }

    private void addSelectedDevices() {
        StringBuilder add_device_id = new StringBuilder();
        StringBuilder add_agentType = new StringBuilder();
        for (OnlineDeviceInfo.Device d : selectedDevices) {
            // Each selected device is stamped with the current time in whole seconds since the
            // epoch, narrowed to int.
            d.addTime = (int) (System.currentTimeMillis() / 1000);
            add_device_id.append(d.deviceId).append(",");
            add_agentType.append(d.agentType).append(",");
        }

        // Drops the trailing separator: ids a and b build "a,b," and this leaves "a,b". At least
        // one device must be selected.
        add_device_id.deleteCharAt(add_device_id.length() - 1);
        add_agentType.deleteCharAt(add_agentType.length() - 1);
        // Both the success and the error callback hide this loading indicator.
        pageActivity.showLoading(getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestAddTrustDevice(new HttpCallback<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                handleResult(jsonArray);
            }

            public void handleResult(JSONArray jsonArray) {
                pageActivity.dismissLoading();
                if (jsonArray != null && jsonArray.length() != 0) {
                    String deviceId = "";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            deviceId = jsonArray.getString(i);
                        } catch (JSONException e) {
                            LogBuffer.log(TAG, e.getMessage());
                        }
                        // devices returned by the server are dropped from the selection
                        for (Iterator<OnlineDeviceInfo.Device> it = selectedDevices.iterator(); it.hasNext(); ) {
                            OnlineDeviceInfo.Device d = it.next();
                            if (deviceId.equals(d.deviceId)) {
                                it.remove();
                            }
                        }
                    }
                }

                // What survives the filter is appended to the session's trusted list. For example,
                // selecting a and b with a response of ["b"] adds only a, while a null or empty
                // response adds both. The session is written back even when its trusted list was
                // absent.
                OnlineDeviceInfo allTrustDevices = MdeviceSession.getInstance().getTrustDevices();
                if (allTrustDevices != null && allTrustDevices.devices != null) {
                    allTrustDevices.devices.addAll(selectedDevices);
                }
                MdeviceSession.getInstance().setTrustDevices(allTrustDevices);
                removeAlreadyAdded(selectedDevices);
                dialog.dismiss();
            }

            /**
             * 请求失败
             *
             * @param object 接口提供的错误信息
             */
            @Override
            public void onError(Object object) {
                pageActivity.dismissLoading();
                // A String error is treated as a server message: this dialog closes and the text
                // is shown in a confirm dialog. Any other error shows a network-failure toast and
                // leaves this dialog open.
                if (object instanceof String) {
                    dialog.dismiss();
                    ConfirmDialog.showDismissDialog((Activity) pageActivity, (String) object, (DialogInterface.OnDismissListener) null);
                } else {
                    PassportManager.getPreferenceStore().showToast(pageActivity, AccountRes.String.psdk_tips_network_fail_and_try);
                }
            }
        }, add_device_id.toString(), add_agentType.toString());
    }

    /**
     * Removes the devices that were added to trust from the list of devices that can still be added.
     *
     * @param alreadyAddDevice
     */
    private void removeAlreadyAdded(List<OnlineDeviceInfo.Device> alreadyAddDevice) {
        // removeAll matches with Device.equals and edits the session's list in place, so the next
        // loadOnlineDevices no longer offers those devices.
        if (alreadyAddDevice == null || alreadyAddDevice.size() == 0) return;
        OnlineDeviceInfo devices = MdeviceSession.getInstance().getAddToTrustDevices();
        if (devices != null && devices.devices.size() != 0) {
            List<OnlineDeviceInfo.Device> lastToAddAllDevice = devices.devices;
            lastToAddAllDevice.removeAll(alreadyAddDevice);
        }
    }


    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public int getDecorHeight() {
        // Reads the decor view's current height and caches it in height. View.getHeight returns 0
        // before the window has been laid out.
        height = dialog.getWindow().getDecorView().getHeight();
        return height;
    }
}
