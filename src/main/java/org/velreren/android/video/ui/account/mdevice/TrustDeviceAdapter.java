/*
 * Fills a RecyclerView with devices that can be picked in an AddTrustDeviceDialog, showing each
 * device's icon, name, location and platform, and reporting every pick or unpick to the dialog.
 * Picks are kept in a set so that rebound rows show the right check state. A new pick is allowed
 * only while the picks plus the devices already trusted in the session stay under the session's
 * maxSafeNum; otherwise a toast shows the limit.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.AddTrustDeviceDialog;
import org.velreren.android.video.ui.account.view.PRelativeLayout;
import org.velreren.android.video.ui.account.view.PTextView;

public class TrustDeviceAdapter extends RecyclerView.Adapter {

    private A_BaseUIPageActivity activity;
    private List<OnlineDeviceInfo.Device> devices;
    private AddTrustDeviceDialog dialog;
    /**
     * Devices checked in this adapter, kept in step with each updateSelection call to the dialog.
     */
    private Set<OnlineDeviceInfo.Device> selectedDevices = new HashSet<>();

    public TrustDeviceAdapter(Context context, AddTrustDeviceDialog dialog) {
        // The context must be an A_BaseUIPageActivity, or this cast throws ClassCastException.
        activity = (A_BaseUIPageActivity) context;
        this.dialog = dialog;
    }

    /**
     * A null list is ignored, so the devices already shown stay in place.
     */
    public void setDevices(List<OnlineDeviceInfo.Device> devices) {
        if (devices != null) {
            this.devices = devices;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TrustDeviceViewHolder holder;
        View itemView = LayoutInflater.from(activity)
                .inflate(AccountRes.Layout.psdk_add_trust_device_item, parent, false);
        holder = new TrustDeviceViewHolder(itemView);
        return holder;
    }

    @Override
    public int getItemCount() {
        return (devices == null || devices.size() <= 0) ? 0 : devices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TrustDeviceViewHolder deviceViewHolder = (TrustDeviceViewHolder) holder;
        final OnlineDeviceInfo.Device deviceInfo = devices.get(position);
        // Picture type "2" gets the phone icon, "3" the pad icon, and any other value the PC icon.
        switch (deviceInfo.picType) {
            case "2":
                deviceViewHolder.platformIcon.setImageResource(AccountRes.Drawable.psdk_online_device_phone);
                break;
            case "3":
                deviceViewHolder.platformIcon.setImageResource(AccountRes.Drawable.psdk_online_device_pad);
                break;
            default:
                deviceViewHolder.platformIcon.setImageResource(AccountRes.Drawable.psdk_online_device_pc);
                break;
        }
        // When the device name is empty, its type is shown as the name instead.
        String deviceName = deviceInfo.deviceName;
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = deviceInfo.deviceType;
        }
        deviceViewHolder.deviceNameView.setText(deviceName);
        // Location and platform are joined with two spaces.
        deviceViewHolder.devicePlatformView.setText(deviceInfo.location + "  " + deviceInfo.platform);
        // Set membership uses Device's equals and hashCode, so the check state follows the device
        // and not the row position.
        deviceViewHolder.checkStatusView.setEnabled(selectedDevices.contains(deviceInfo));

        deviceViewHolder.itemRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this holder's icon so the toggle reads the check state drawn for this
                // row.
                toggleDeviceSelection(deviceViewHolder.checkStatusView, deviceInfo);
            }
        });
    }

    private void toggleDeviceSelection(ImageView img_check_status, OnlineDeviceInfo.Device device) {
        // The check icon's enabled flag is the selection state. Holders start unselected and
        // onBindViewHolder sets the flag from the selected devices, so a recycled view shows the
        // state of its current device.
        if (img_check_status.isEnabled()) {
            img_check_status.setEnabled(false);
            selectedDevices.remove(device);
            // Unpicking is never limited and is reported to the dialog at once.
            dialog.updateSelection(device, false);
        } else {
            // If the session has no trust devices or no device list, a tap on an unpicked row does
            // nothing, not even the toast.
            OnlineDeviceInfo onlineDeviceInfo = MdeviceSession.getInstance().getTrustDevices();
            if (onlineDeviceInfo != null && onlineDeviceInfo.devices != null) {
                // For example, with 3 trusted devices, 1 pick and maxSafeNum 5, the sum is 4 and a
                // second pick is allowed; with 2 picks the sum is 5 and the toast shows instead.
                int currentLeftDevices = selectedDevices.size() + onlineDeviceInfo.devices.size();

                if (currentLeftDevices < onlineDeviceInfo.maxSafeNum) {
                    img_check_status.setEnabled(true);
                    selectedDevices.add(device);
                    dialog.updateSelection(device, true);
                } else {
                    int yOffset = dialog.getDecorHeight() / 2;

                    String text = String.format(activity.getString(AccountRes.String.psdk_trust_device_limit),
                            onlineDeviceInfo.maxSafeNum);
                    PassportManager.getPreferenceStore().showToast(activity, text);
                }
            }
        }
    }

    public class TrustDeviceViewHolder extends RecyclerView.ViewHolder {

        private PRelativeLayout itemRoot;
        private ImageView platformIcon, checkStatusView;
        private PTextView deviceNameView, devicePlatformView;

        public TrustDeviceViewHolder(View itemView) {
            super(itemView);

            itemRoot = (PRelativeLayout) itemView.findViewById(AccountRes.Id.rl_item_root);
            checkStatusView = (ImageView) itemView.findViewById(AccountRes.Id.img_check_status);
            checkStatusView.setEnabled(false);
            platformIcon = (ImageView) itemView.findViewById(AccountRes.Id.iv_device_platform);
            deviceNameView = (PTextView) itemView.findViewById(AccountRes.Id.tv_device_name);
            devicePlatformView = (PTextView) itemView.findViewById(AccountRes.Id.tv_device_platform);
        }
    }
}
