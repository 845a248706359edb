/*
 * Declares the device endpoints of the user API. They cover reading the account's mdevice info,
 * listing online and trusted devices, setting, unbinding or undoing an mdevice change, kicking a
 * device, adding and deleting trusted devices, and reading or switching device protection.
 * MdeviceRequests turns each method into a request via PassportManager.createApi. Methods typed
 * MdeviceInfo or OnlineDeviceInfo get a parser there; the JSONObject ones get callbacks that read
 * code and data. Each call that changes state also sends envinfo from the client params.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.api.http.HttpRequest2;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

import org.json.JSONObject;

public interface MdeviceApi {

    /**
     * Turned into MdeviceInfo by the MdeviceInfoParser that requestMdeviceInfo sets.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/account_mdevice_info.action")
    HttpRequest2<MdeviceInfo> fetchMdeviceInfo(@Param("authcookie") String authcookie);

    /**
     * MdeviceRequests always passes 1 for show_playing_device.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/get_online_device.action")
    HttpRequest2<OnlineDeviceInfo> fetchOnlineDevices(@Param("authcookie") String authcookie,
                                                      @Param("show_playing_device") int show_playing_device);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/unbind_mdevice.action")
    HttpRequest2<JSONObject> unbindMdevice(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo);

    /**
     * requestType is a String here, and MdeviceRequests sends "25" or "24" depending on the stored
     * mdevice type, while serviceId is an int fixed to 1. In the delete and kick calls below, both
     * are Strings supplied by the caller.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/set_mdevice.action")
    HttpRequest2<JSONObject> setMdevice(@Param("authcookie") String authCookie,
                                        @Param("requestType") String requestType,
                                        @Param("serviceId") int serviceId, @Param("authCode") String authcode,
                                        @Param("area_code") String area_code,
                                        @Param("cellphoneNumber") String phone,
                                        @Param("envinfo") String envinfo);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/add_trust_device.action")
    HttpRequest2<JSONObject> addTrustDevice(@Param("authcookie") String authcookie,
                                            @Param("envinfo") String envinfo,
                                            @Param("add_device_id") String add_device_id,
                                            @Param("add_agenttype") String add_agenttype);

    /**
     * Unlike kickDevice, deleting a trusted device sends only the device id, with no agent type.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/del_trust_device.action")
    HttpRequest2<JSONObject> deleteTrustDevice(@Param("authcookie") String authcookie,
                                               @Param("envinfo") String envinfo,
                                               @Param("del_device_id") String del_device_id,
                                               @Param("cellphoneNumber") String phone,
                                               @Param("authCode") String authcode,
                                               @Param("serviceId") String serviceId,
                                               @Param("requestType") String requestType);

    /**
     * Along with the device id and agent type, the caller supplies a phone number and authCode,
     * plus serviceId and requestType as Strings.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/kick_device.action")
    HttpRequest2<JSONObject> kickDevice(@Param("authcookie") String authcookie,
                                        @Param("envinfo") String envinfo,
                                        @Param("kick_device_id") String kick_device_id,
                                        @Param("kick_agenttype") String kick_agenttype,
                                        @Param("cellphoneNumber") String phone,
                                        @Param("authCode") String authcode,
                                        @Param("serviceId") String serviceId,
                                        @Param("requestType") String requestType);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/device_protect_status.action")
    HttpRequest2<JSONObject> fetchDeviceProtectStatus(@Param("authcookie") String authcookie);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/undo_modify_mdevice.action")
    HttpRequest2<JSONObject> undoModifyMdevice(@Param("authcookie") String authcookie,
                                               @Param("envinfo") String envinfo);

    /**
     * Returns the same OnlineDeviceInfo type as the online-device list and is parsed by the same
     * OnlineDeviceInfoParser.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/list_trust_device.action")
    HttpRequest2<OnlineDeviceInfo> fetchTrustDevices(@Param("authcookie") String authcookie);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/close_device_protect.action")
    HttpRequest2<JSONObject> closeDeviceProtect(@Param("authcookie") String authcookie,
                                                @Param("envinfo") String envinfo);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/open_device_protect.action")
    HttpRequest2<JSONObject> openDeviceProtect(@Param("authcookie") String authcookie,
                                               @Param("envinfo") String envinfo);

    /**
     * Also typed OnlineDeviceInfo, but requestOnlineDevicesForTrust parses it with
     * AddTrustDeviceParser instead.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/get_online_devices_for_add_trust_list.action")
    HttpRequest2<OnlineDeviceInfo> fetchOnlineDevicesForTrust(@Param("authcookie") String authcookie,
                                                              @Param("envinfo") String envinfo);
}
