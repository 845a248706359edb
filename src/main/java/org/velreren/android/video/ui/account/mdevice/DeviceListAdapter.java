/*
 * Lists a user's account devices in a RecyclerView, in one of two modes: online devices, where
 * rows after the first can be forced offline, and trusted devices, where rows after the first can
 * be deleted. Each device row is inflated from a layout. One extra row at the end is built in code
 * inside a PLinearLayout: in online mode it shows a tip, and in trust mode it shows an
 * add-trusted-device entry or a capacity-limit notice. Row actions open a confirm dialog and then
 * call MdeviceRequests. On success the device is removed from the adapter's list and the view is
 * refreshed. On code P00159 the device and a verify type are stored in MdeviceSession and the
 * phone-verification page is pushed. The host context must be an A_BaseUIPageActivity, which
 * supplies loading indicators, strings, the fragment manager and page navigation.
 */
package org.velreren.android.video.ui.account.mdevice;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.mdevice.MdeviceRequests;
import com.iqiyi.passportsdk.mdevice.MdeviceSession;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.utils.Pingback2;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.video.ui.account.AccountRes;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.AddTrustDeviceDialog;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.helper.DisplayFormatter;
import org.velreren.android.video.ui.account.view.PLinearLayout;
import org.velreren.android.video.ui.account.view.PTextView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public class DeviceListAdapter extends RecyclerView.Adapter
{
    /**
     * Cast from the constructor's Context, so passing any other Context type fails with a
     * ClassCastException at construction.
     */
    private A_BaseUIPageActivity activity;
    /**
     * Starts empty and is replaced by reference in updateDevices. Its size is also the index of
     * the trailing tip row, so every position check depends on it.
     */
    private List<OnlineDeviceInfo.Device> deviceList;
    /**
     * May be null. It is only used after a successful trusted-device delete, to reload the online
     * list.
     */
    private PhoneTrustDeviceUI trustDeviceUi;
    /**
     * Row actions, the second text line and the bottom row all branch on these two values; any
     * mode other than MODE_ONLINE_DEVICE is handled as trust mode.
     */
    public static final int MODE_ONLINE_DEVICE = 0;
    public static final int MODE_TRUST_DEVCE = 1;
    private int mode = MODE_ONLINE_DEVICE;
    /**
     * Sent as the second argument of the dev_logout click pingback when an online device's offline
     * action is tapped.
     */
    private String referrerPage;

    public DeviceListAdapter(Context context, int mode, String rpage, PhoneTrustDeviceUI uiPage) {
        super();
        activity = (A_BaseUIPageActivity) context;
        deviceList = new ArrayList<>();
        this.mode = mode;
        this.referrerPage=rpage;
        this.trustDeviceUi = uiPage;
    }

    /**
     * The list is kept by reference, so the later remove calls in offlineDevice and
     * deleteTrustDevice also shrink the caller's list. A null list is stored, but no refresh is
     * requested for it.
     */
    public void updateDevices(List<OnlineDeviceInfo.Device> device_list){
        this.deviceList = device_list;
        if(device_list !=null) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * The type comes from getItemViewType: 1 for the trailing tip row and 0 for device rows.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type)
    {
        return createDeviceHolder(viewGroup, type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        bindDeviceHolder((DeviceViewHolder) holder,position);
    }

    /**
     * For type 1, an empty PLinearLayout is created here and its content is filled in at bind time
     * by bindBottomLayout. Any other type inflates the device row layout.
     */
    public DeviceViewHolder createDeviceHolder(ViewGroup viewGroup, int type){
        DeviceViewHolder holder;
        View itemView;
        if (type != 1) {
            itemView = LayoutInflater.from(activity).inflate(AccountRes.Layout.psdk_online_device_item, viewGroup, false);
            holder = new DeviceViewHolder(itemView, false);
        } else {
            PLinearLayout layout = new PLinearLayout(activity);
            holder = new DeviceViewHolder(layout, true);
        }
        return holder;
    }

    /**
     * A position equal to the list size is the extra trailing row, so it is handed to the
     * bottom-row builders instead of reading a device.
     */
    public void bindDeviceHolder(DeviceViewHolder viewHolder, final int position){
        if(position == deviceList.size()){
            this.bindBottomLayout(viewHolder.bottomLayout);
        }else {
            final OnlineDeviceInfo.Device currentDevice = deviceList.get(position);
            // picType "2" selects the phone icon and "3" the pad icon. Every other value falls to
            // the pc icon.
            switch (currentDevice.picType){
                case "2":
                    viewHolder.platformIcon.setImageResource(AccountRes.Drawable.psdk_online_device_phone);
                    break;
                case "3":
                    viewHolder.platformIcon.setImageResource(AccountRes.Drawable.psdk_online_device_pad);
                    break;
                default:
                    viewHolder.platformIcon.setImageResource(AccountRes.Drawable.psdk_online_device_pc);
                    break;
            }



            // If deviceName is null or empty, deviceType is shown in its place.
            String deviceName = currentDevice.deviceName;
            if(TextUtils.isEmpty(deviceName)){
                deviceName = currentDevice.deviceType;
            }
            viewHolder.nameText.setText(deviceName);

            // Both branches set visibility explicitly, so a recycled holder never keeps the
            // playing label from an earlier row.
            if("1".equals(currentDevice.isPlaying)){
                viewHolder.playingText.setVisibility(View.VISIBLE);
            }else{
                viewHolder.playingText.setVisibility(View.GONE);
            }

            if(mode == MODE_ONLINE_DEVICE) {
                // Platform and location are joined by two spaces; for example, platform P and
                // location L give "P  L".
                viewHolder.platformText.setText(String.format("%s  %s", currentDevice.platform, currentDevice.location));
                // The first row gets the primary-device label in grey and no click action. All
                // other rows get a red offline action.
                if(position == 0){
                    viewHolder.statusText.setText(AccountRes.String.psdk_account_primarydevice_benji);
                    viewHolder.statusText.setTextColor(Color.parseColor("#999999"));
                    viewHolder.statusText.setOnClickListener(null);
                }else{
                    viewHolder.statusText.setText(AccountRes.String.psdk_offline);
                    viewHolder.statusText.setTextColor(Color.parseColor("#e32024"));

                    // The listener is set only on rows past the first. A recycled holder that
                    // moves to position 0 has any listener set earlier cleared in the first-row
                    // branch.
                    viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both clicks are recorded before the confirm dialog opens. The actual
                            // request is sent only from the dialog's confirm button.
                            Pingback2.sendClick("dev_logout",referrerPage);
                            Pingback2.sendClick("dev_offline");
                            ConfirmDialog.createDialogWithListeners(activity, activity.getString(AccountRes.String.psdk_offline_device), activity.getString(AccountRes.String.psdk_offline_device_tip)
                                    , activity.getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("dev_logcncl","dev_offline");
                                }
                            }, activity.getString(AccountRes.String.psdk_offline_device), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("dev_logoutok","dev_offline");
                                    offlineDevice(currentDevice);
                                }
                            });
                        }
                    });
                }
            }else{

                // In trust mode the second line is the formatted add time followed by deviceType,
                // separated by two spaces.
                String trustTime = DisplayFormatter.formatTime(currentDevice.addTime);
                viewHolder.platformText.setText(String.format("%s  %s", trustTime, currentDevice.deviceType));
                // The red colour set here is overridden with grey for the first row, so only rows
                // with the delete action end up red.
                viewHolder.statusText.setTextColor(Color.parseColor("#eb3f25"));
                // As in online mode, clearing the listener on the first row stops a recycled
                // holder from keeping a delete action from a later row.
                if(position == 0){
                    viewHolder.statusText.setText(AccountRes.String.psdk_account_primarydevice_benji);
                    viewHolder.statusText.setTextColor(Color.parseColor("#999999"));
                    viewHolder.statusText.setOnClickListener(null);
                }else{
                    viewHolder.statusText.setText(AccountRes.String.psdk_delete);
                    viewHolder.statusText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendClick("prot_deldev","prot_ok");
                            Pingback2.sendClick("prot_confdel");
                            ConfirmDialog.createConfirmDialog((Activity)activity, activity.getString(AccountRes.String.psdk_delete_device_tip)
                                    , activity.getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("prot_delcncl","prot_confdel");
                                }
                            }, activity.getString(AccountRes.String.psdk_delete_device), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("prot_delok","prot_confdel");
                                    deleteTrustDevice(currentDevice);
                                }
                            });
                        }
                    });
                }


            }
        }
    }

    // one extra item at the end holds the bottom tip
    @Override
    public int getItemCount() {
        // With 3 devices this returns 4, the fourth row being the tip. A null or empty list
        // returns 0, so no tip row is shown either.
        return (deviceList !=null && deviceList.size()>0)?(deviceList.size()+1):0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 devices, positions 0–2 are type 0 and position 3 is type 1. Only called for
        // positions below getItemCount.
        return position == deviceList.size()?1:0;
    }

    /**
     * Device holders leave bottomLayout null and bottom holders leave the text and icon views
     * null. Binding must therefore follow the same position rule that chose the view type.
     */
    public class DeviceViewHolder extends RecyclerView.ViewHolder{

        private ImageView platformIcon;
        public PTextView nameText;
        public PTextView statusText;
        public PTextView platformText;
        public PTextView playingText;
        public PLinearLayout bottomLayout;
        public DeviceViewHolder(View itemView, boolean isBottom) {
            super(itemView);
            if(!isBottom){
                platformIcon = (ImageView) itemView.findViewById(AccountRes.Id.iv_device_platform);
                nameText = (PTextView) itemView.findViewById(AccountRes.Id.tv_device_name);
                platformText = (PTextView) itemView
                        .findViewById(AccountRes.Id.tv_device_platform);
                statusText = (PTextView) itemView
                        .findViewById(AccountRes.Id.tv_offline);
                playingText = (PTextView) itemView
                        .findViewById(AccountRes.Id.psdk_tv_playing);
            }else{
                bottomLayout = (PLinearLayout)itemView;
            }
        }

    }

    /**
     * Shows a loading indicator, then asks the server to kick this device. Every callback path
     * dismisses the loading indicator first.
     */
    private void offlineDevice(final OnlineDeviceInfo.Device device){
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestKickDevice(new AuthCallback(){

            @Override public void onSuccess()
            {
                activity.dismissLoading();
                // Removes by reference or equals from the shared list, then updateDevices calls
                // notifyDataSetChanged so the tip row moves up as well.
                deviceList.remove(device);
                updateDevices(deviceList);
                PassportManager.getPreferenceStore().showToast(activity,AccountRes.String.psdk_offline_device_success);
            }

            @Override public void onFailed(String code, String failMsg)
            {
                activity.dismissLoading();
                // P00159 means the server wants SMS verification. The user may cancel, or go to
                // the verification page with verify type 2 (offline) and the target device saved
                // in MdeviceSession.
                if("P00159".equals(code)){
                    Pingback2.sendClick("dev_offverif");
                    ConfirmDialog.createDialogWithListeners(activity, activity.getString(AccountRes.String.psdk_offline_device), activity.getString(AccountRes.String.psdk_offline_device_sms_verify)
                            , activity.getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("dev_verifcncl","dev_offverif");
                                }
                            }, activity.getString(AccountRes.String.psdk_please_verify_phone), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendClick("dev_offverifgo","dev_offverif");
                            MdeviceSession.getInstance().setCurrentDevice(device);
                            MdeviceSession.getInstance().setVerifyType(2);
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNumber", PassportSession.getUserPhone());
                            // The user's phone number is passed to the pushed page under the key
                            // "phoneNumber".
                            activity.pushPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(),bundle );
                        }
                    });
                }else {
                    PassportManager.getPreferenceStore().showToast(activity,AccountRes.String.psdk_offline_device_fail);
                }
            }

            // onCancel is treated as a network failure and shows a retry toast rather than the
            // offline-failure toast.
            @Override public void onCancel()
            {
                activity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(activity,AccountRes.String.psdk_tips_network_fail_and_try);
            }
        },device,"","","","");
    }

    /**
     * Same flow as offlineDevice, but for the trusted-device delete request, with its own pingback
     * names and verify type.
     */
    private void deleteTrustDevice(final OnlineDeviceInfo.Device device){
        activity.showLoading(activity.getString(AccountRes.String.psdk_loading_wait));
        MdeviceRequests.requestDeleteTrustDevice(new AuthCallback(){

            @Override public void onSuccess()
            {
                activity.dismissLoading();
                deviceList.remove(device);
                // The shortened list is written back into the session's trust-device info, so
                // buildTrustTip and the add dialog's dismiss handler read the same list
                // afterwards.
                OnlineDeviceInfo trustDeviceInfo = MdeviceSession.getInstance().getTrustDevices();
                trustDeviceInfo.devices = deviceList;
                MdeviceSession.getInstance().setTrustDevices(trustDeviceInfo);
                updateDevices(deviceList);
                PassportManager.getPreferenceStore().showToast(activity,AccountRes.String.psdk_delete_device_success);
                // After a trusted device is removed, the host page is asked to reload its online
                // devices.
                if(trustDeviceUi!=null){
                    trustDeviceUi.loadOnlineDevices(false);
                }
            }

            @Override public void onFailed(String code, String failMsg)
            {
                activity.dismissLoading();
                if("P00159".equals(code)){
                    Pingback2.sendClick("prot_delverif");
                    ConfirmDialog.createDialogWithListeners(activity, activity.getString(AccountRes.String.psdk_delete_device), activity.getString(AccountRes.String.psdk_offline_device_sms_verify)
                            , activity.getString(AccountRes.String.psdk_btn_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Pingback2.sendClick("prot_verifcncl","prot_delverif");
                                }
                            }, activity.getString(AccountRes.String.psdk_please_verify_phone), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Pingback2.sendClick("prot_delverifgo","prot_delverif");
                            MdeviceSession.getInstance().setCurrentDevice(device);
                            // Verify type 3 marks this as a trusted-device delete, unlike the 2
                            // used for forcing a device offline.
                            MdeviceSession.getInstance().setVerifyType(3);
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNumber", PassportSession.getUserPhone());
                            activity.pushPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal(),bundle);
                        }
                    });
                }else {
                    PassportManager.getPreferenceStore().showToast(activity,AccountRes.String.psdk_delete_device_fail);
                }
            }

            @Override public void onCancel()
            {
                activity.dismissLoading();
                PassportManager.getPreferenceStore().showToast(activity,AccountRes.String.psdk_tips_network_fail_and_try);
            }
        },device,"","","","");

    }

    /**
     * Rebuilds the online-mode tip on every bind. Margins and text size are raw numbers passed
     * straight to the layout params and setTextSize.
     */
    private void buildOnlineTip(PLinearLayout itemView){
        PtrAbstractLayout.LayoutParams layoutParams = new PtrAbstractLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);
        PTextView bottomTip = new PTextView(activity);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.leftMargin = 24;
        layoutParams1.rightMargin = 30;
        layoutParams1.topMargin = 18;
        bottomTip.setLayoutParams(layoutParams1);
        bottomTip.setLineSpacing(0, 1.2f);

        bottomTip.setText(AccountRes.String.psdk_device_page_tip);
        bottomTip.setTextColor(Color.parseColor("#666666"));
        bottomTip.setTextSize(12);

        // Clearing old children first stops a recycled bottom holder from stacking a second tip
        // under the first.
        itemView.removeAllViewsInLayout();
        itemView.addView(bottomTip);
    }

    /**
     * In trust mode the bottom row is an add entry while there is room and a greyed limit notice
     * once the limit is reached.
     */
    private void buildTrustTip(PLinearLayout itemView){
        OnlineDeviceInfo addToTrustDevices=MdeviceSession.getInstance().getAddToTrustDevices();
        // The row is hidden only when the session's add-to-trust info exists and its device list
        // is empty. Missing info still shows the row.
        if(addToTrustDevices!=null&&addToTrustDevices.devices!=null&&addToTrustDevices.devices.size()==0){
            itemView.setVisibility(View.GONE);
        }
        else{
            itemView.setVisibility(View.VISIBLE);
            // If the session has no trust info, max_num stays 0, so the size check below fails and
            // the limit notice is shown.
            int max_num = 0;
            OnlineDeviceInfo trustDeviceInfo = MdeviceSession.getInstance().getTrustDevices();
            if(trustDeviceInfo!=null) {
                max_num = trustDeviceInfo.maxNum;
            }
            // Old children are removed so a recycled bottom row does not gain a second tip.
            if(itemView.getChildCount()>0){
                itemView.removeAllViews();
            }
            PtrAbstractLayout.LayoutParams layoutParams = new PtrAbstractLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(layoutParams);
            PTextView bottomTip = new PTextView(activity);
            LinearLayout.LayoutParams layoutParams1 =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120);
            bottomTip.setLayoutParams(layoutParams1);
            bottomTip.setBackgroundColor(Color.parseColor("#ffffff"));
            bottomTip.setGravity(Gravity.CENTER_VERTICAL);
            bottomTip.setPadding(30, 0, 0, 0);
            bottomTip.setTextSize(15);
            // With maxNum 3 and 2 devices, the row is a clickable add entry. With 3 devices, or a
            // null list, it becomes the non-clickable limit notice.
            if(deviceList!=null&&deviceList.size()<max_num) {
                bottomTip.setText(activity.getString(AccountRes.String.psdk_add_trust_device));
                // Full-opacity green marks the active entry; the limit branch uses the same green
                // at alpha 0x4D to look disabled.
                bottomTip.setTextColor(Color.argb(0xFF, 0x0b, 0xbe, 0x06));
                bottomTip.setClickable(true);
                bottomTip.setOnClickListener(new View.OnClickListener(){

                    @Override public void onClick(View v)
                    {
                        Pingback2.sendClick("dev_protadd","prot_ok");
                        AddTrustDeviceDialog dialog=new AddTrustDeviceDialog();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                            @Override
                            public void onDismiss(DialogInterface dialogInterface)
                            {
                                // When the add dialog closes, the adapter's list is replaced with
                                // the session's current trust devices, so any device added in the
                                // dialog appears.
                                OnlineDeviceInfo trustDeviceInfo = MdeviceSession.getInstance().getTrustDevices();
                                if(trustDeviceInfo !=null) {
                                    updateDevices(trustDeviceInfo.devices);
                                }
                            }
                        });
                        // Requires the host activity's support fragment manager; the dialog is
                        // tagged "addTrustDevice".
                        dialog.show(activity.getSupportFragmentManager(),"addTrustDevice");
                    }
                });
            }
            else{
                // The limit text is formatted with max_num and appended in full-width parentheses
                // after the add label.
                String trustDeviceLimit=activity.getString(AccountRes.String.psdk_trust_device_limit,max_num);
                String tip=activity.getString(AccountRes.String.psdk_add_trust_device)+"（"+trustDeviceLimit+"）";
                // The span covers only the limit text. Its start is found with indexOf and its end
                // is start plus the limit text's length.
                int startIndex = tip.indexOf(trustDeviceLimit);
                int endIndex = startIndex + trustDeviceLimit.length();
                SpannableStringBuilder ssb = new SpannableStringBuilder(
                        tip);
                // AbsoluteSizeSpan with one int argument sets the size in pixels, so the limit
                // part is drawn at 24px while the rest keeps the 15sp text size.
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(24);
                ssb.setSpan(absoluteSizeSpan, startIndex, endIndex,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bottomTip.setText(ssb);
                bottomTip.setTextColor(Color.argb(0x4D,0x0b, 0xbe, 0x06));
                bottomTip.setClickable(false);
            }


            itemView.addView(bottomTip);
        }
    }

    /**
     * Chooses the trailing row's content by mode; any mode other than MODE_ONLINE_DEVICE gets the
     * trust-mode row.
     */
    private void bindBottomLayout(PLinearLayout itemView)
    {
        if(mode == MODE_ONLINE_DEVICE) {
            buildOnlineTip(itemView);
        }else{
            buildTrustTip(itemView);
        }
    }
}
