package com.iqiyi.passportsdk.mdevice.model;

import java.util.List;

/**
 * A device list of the account (online devices, trusted devices, or devices that may be trusted)
 * with the limits and protection state the server sends along.
 */
public class OnlineDeviceInfo {

    public List<Device> devices;
    public int maxNum;
    public int maxSafeNum;
    public boolean openProtect;
    public String alertMsg;
    /**
     * Limits per kind of device, kept apart from maxNum and maxSafeNum.
     */
    public NumItem numItem;

    /**
     * One listed device; isSafe, isMaster and isPlaying are kept as text, while isCurrent and
     * addTime are ints.
     */
    public static class Device {
        public String deviceId;
        public String agentType;
        public String deviceName;
        public String deviceType;
        public String location;
        public String platform;
        public String isSafe;
        public String isMaster;
        public String picType;
        public int addTime;
        public String isPlaying;
        public int isCurrent;
    }

    /** Per-kind device limits: all, mobile apps, pads and PC apps. */
    public static class NumItem {
        public int all;
        public int mba;
        public int pad;
        public int pca;
    }
}
