/*
 * Keeps device-management state in one process-wide instance shared by screens and requests. It
 * holds the mdevice type read by MdeviceRequests.requestSetMdevice, fetched device lists, the
 * selected device, the protection mode and the pending verification purpose. Each value stays
 * until its setter replaces it; no method here resets or validates anything.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

public class MdeviceSession {
    /**
     * Compared with "1" in requestSetMdevice to choose requestType "25" or "24".
     */
    private String mdeviceType;
    private MdeviceInfo mdeviceInfo;
    private OnlineDeviceInfo onlineDeviceInfo;
    private String successEmail;
    private ModifyPwdCall modifyPwdCall;
    private OnlineDeviceInfo trustDevices;
    private OnlineDeviceInfo.Device currentDevice;
    private OnlineDeviceInfo addToTrustDevices;

    public static final int DEVICE_MANAGEMENT_PROTECT = 1;
    public static final int DEVICE_MANAGEMENT_CLOSE = 2;
    public static final int DEVICE_MANAGEMENT_NOT_PROTECT = 3;

    /**
     * Starts as DEVICE_MANAGEMENT_NOT_PROTECT (3); setDeviceManagement accepts any int, not only
     * the three constants.
     */
    private int deviceManagement = DEVICE_MANAGEMENT_NOT_PROTECT;

    public static final int VERIFY_CLICK_DM = 1;
    public static final int VERIFY_CLICK_LP = 5;
    public static final int VERIFY_OFFLINE_DEVICE = 2;
    public static final int VERIFY_DELETE_DEVICE = 3;
    public static final int VERIFY_SELECT_ACCOUNT = 4;
    public static final int VERIFY_DEFAULT = 0;

    /**
     * Starts at VERIFY_DEFAULT (0); setVerifyType stores any int it is given.
     */
    private int verifyType = VERIFY_DEFAULT;

    /**
     * Holder idiom: the JVM creates the single instance when getInstance first touches this class,
     * and class initialization runs once. The fields themselves are plain, with no
     * synchronization.
     */
    private static class InstanceHolder {
        private static MdeviceSession instance = new MdeviceSession();
    }

    /**
     * Private, so getInstance is the only way to obtain a session.
     */
    private MdeviceSession() {
    }

    public static MdeviceSession getInstance() {
        return InstanceHolder.instance;
    }

    public String getMdeviceType() {
        return mdeviceType;
    }

    public void setMdeviceType(String setMdeviceType) {
        this.mdeviceType = setMdeviceType;
    }

    public MdeviceInfo getMdeviceInfo() {
        return mdeviceInfo;
    }

    public void setMdeviceInfo(MdeviceInfo mdeviceInfo) {
        this.mdeviceInfo = mdeviceInfo;
    }

    public OnlineDeviceInfo getOnlineDeviceInfo() {
        return onlineDeviceInfo;
    }

    public void setOnlineDeviceInfo(OnlineDeviceInfo onlineDeviceInfo) {
        this.onlineDeviceInfo = onlineDeviceInfo;
    }

    public String getSuccessEmail() {
        return successEmail;
    }

    public void setSuccessEmail(String sendSuccessEmail) {
        this.successEmail = sendSuccessEmail;
    }

    public ModifyPwdCall getModifyPwdCall() {
        // Created lazily with FROM_OTHER, so this getter never returns null, even after
        // setModifyPwdCall(null).
        if (modifyPwdCall == null) {
            modifyPwdCall = ModifyPwdCall.createFrom(ModifyPwdCall.FROM_OTHER);
        }
        return modifyPwdCall;
    }

    public void setModifyPwdCall(ModifyPwdCall modifyPwdCall) {
        this.modifyPwdCall = modifyPwdCall;
    }

    public OnlineDeviceInfo getTrustDevices() {
        return trustDevices;
    }

    public void setTrustDevices(OnlineDeviceInfo trustDevices) {
        this.trustDevices = trustDevices;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyPhone) {
        verifyType = verifyPhone;
    }

    public int getDeviceManagement() {
        return deviceManagement;
    }

    public void setDeviceManagement(int deviceManagment) {
        this.deviceManagement = deviceManagment;
    }

    public OnlineDeviceInfo.Device getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(OnlineDeviceInfo.Device currentDevice) {
        this.currentDevice = currentDevice;
    }

    public OnlineDeviceInfo getAddToTrustDevices() {
        return addToTrustDevices;
    }

    public void setAddToTrustDevices(OnlineDeviceInfo addToTrustDevices) {
        this.addToTrustDevices = addToTrustDevices;
    }
}
