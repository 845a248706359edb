/*
 * Static helpers that decide whether fingerprint one-tap login can run on this device, and that
 * pass each authentication step on to RegisterManager. isPhoneSupportFinger checks the OS level,
 * the permission, the hardware and enrolled prints. On any failure it clears the local FIDO and
 * keystore flags and the last check time through disableFingerLogin. isFingerLoginEnabled then
 * reads those flags and copies the FIDO choice into RegisterManager, whose isFidoEnable flag the
 * auth methods below turn into method 1 (FIDO) or 2 (keystore). checkFingerLoginStatus gates the
 * server support query on the plugin, root, the server switch and a seven-day interval.
 */
package com.iqiyi.passportsdk.thirdparty.fingerprint;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportManager;
import com.iqiyi.passportsdk.PassportSession;
import com.iqiyi.passportsdk.register.AuthCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.LoginPrefs;
import com.iqiyi.passportsdk.utils.PassportUtils;

/**
 * 指纹登录外壳
 * 提供方法给外层调用
 */

public class FingerLoginHelper {
	public final static String TAG = "FingerSDKLoginHelper-->";
	/**
	 * Preference key read in checkFingerLoginStatus with default false, so an absent value counts
	 * as off.
	 */
	public final static String FINGER_LOGIN_SWITCH = "FINGER_LOGIN_ENABLE";    // 指纹一键登录开关

	/**
	 * 是否打开指纹一键登录
	 * @return
	 */
	public static boolean isFingerLoginEnabled() {
		// Checked first, so when the account module is disabled, neither the device check nor its
		// flag-clearing side effects run.
		if (!PassportManager.getClient().getAccountOps().isEnabled()) {
			LogBuffer.log(TAG, "figner login enable is false");
			return false;
		}

		// 判断系统是否支持指纹识别
		boolean supportFinger = isPhoneSupportFinger();
		if (!supportFinger) {
			LogBuffer.log(TAG, "phone not support finger");
			return false;
		}

		boolean useFidoModule = LoginPrefs.isFidoLogin();
		boolean useKeystoreModule = LoginPrefs.isKeystoreLogin();
		// FIDO wins when both flags are true, and RegisterManager's FIDO flag is rewritten on
		// every call that reaches here, even when the result is false; this call therefore decides
		// which method the auth helpers below pick.
		if(useFidoModule){
			RegisterManager.getInstance().setFidoEnable(true);
			return true;
		}else{
			RegisterManager.getInstance().setFidoEnable(false);
			if(useKeystoreModule){
				return true;
			}
		}
		return false;
	}

	/**
	 * 最近登录用户支持指纹 && 打开指纹一键登录
	 *
	 * @return
	 */
	public static boolean isFingerLoginAvailable() {
		// isFingerLoginEnabled runs even when no phone is stored, so its effects on prefs and
		// RegisterManager happen on every call.
		boolean fingerLoginEnabled = isFingerLoginEnabled();
		String lastLoginUserPhone = PassportSession.getUserPhone();
		boolean hasPhoneNumber = !TextUtils.isEmpty(lastLoginUserPhone);

		// An empty or null phone makes the result false whatever the device state.
		return (fingerLoginEnabled && hasPhoneNumber);
	}

	/**
	 * 检测指纹支持状况（每7天检测一次）
	 */
	public static void checkFingerLoginStatus() {
		// 判断系统是否支持指纹识别
		boolean isSupportFinger = isPhoneSupportFinger();
		if (!isSupportFinger) {
			LogBuffer.log(TAG, "phone not support finger");
			return ;
		}

		//判断是否有passport插件
		boolean passportInstalled = PassportManager.getClient().getAccountOps().isReady();
		// From here on every failing gate calls disableFingerLogin before returning, so a later
		// isFingerLoginEnabled sees both module flags off.
		if (!passportInstalled) {
			disableFingerLogin();
			LogBuffer.log(TAG, "finger_login_disable bacause of Passport plugin not installed");
			return;
		}

		// 判断当前环境是否是root
		boolean isRoot = PassportUtils.isRooted();
		if (isRoot) {
			disableFingerLogin();
			LogBuffer.log(TAG, "root device cant open finger login");
			return;
		}

		// 判断指纹登录开关
		boolean serverSwitchON = PassportManager.getPreferenceStore().getBoolean(FINGER_LOGIN_SWITCH, false, "com.iqiyi.passportsdk.SharedPreferences");
		if (!serverSwitchON) {
			disableFingerLogin();
			LogBuffer.log(TAG, "finger_login_enable switch off");
			return;
		}

		long current = System.currentTimeMillis();
		long checkLastTime = LoginPrefs.getCheckFingerTime();
		// 7*24*60*60*1000 = 604,800,000 ms. A check time of 0, as disableFingerLogin leaves it,
		// clears this gate on a real clock, so the query runs at once. If the stored time lies
		// ahead of the clock, the difference is negative and the query is skipped.
		if (current - checkLastTime < 7 * 24 * 60 * 60 * 1000L) {
			LogBuffer.log(TAG, "check time is in 7 * 24 hours, so not check again");
			return;
		}

		//最后发起指纹模块支持信息查询
		RegisterManager.getInstance().queryFingerSupport();
	}

	/**
	 * Returns true only on API 23+ with USE_FINGERPRINT granted, a non-null FingerprintManager,
	 * detected hardware and at least one enrolled fingerprint. Every false path also calls
	 * disableFingerLogin, so this is not a pure query.
	 */
	public static boolean isPhoneSupportFinger() {
		boolean isSupportFinger = false;
		// FingerprintManager exists from API 23, so older devices are rejected before
		// getSystemService is touched.
		if (android.os.Build.VERSION.SDK_INT < 23) { // Android M Version:6.0
			disableFingerLogin();
			LogBuffer.log(TAG, "finger_login_disable because of version < 6.0");
		} else {
			Context context = PassportManager.getApplicationContext();
			//fingerprint manager
			FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
			//check permission
			int permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT);
			if (permissionResult != PackageManager.PERMISSION_GRANTED) {
				disableFingerLogin();
				LogBuffer.log(TAG, "finger_login_disable because of no permission");
			} else {
				// getSystemService can return null when the service is absent, hence the null
				// check before the hardware and enrollment calls.
				if (fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
					isSupportFinger = true;
				} else {
					disableFingerLogin();
					LogBuffer.log(TAG, "finger_login_disable because of phone dont has finger hardware or not has a finger");
				}
			}
		}

		return isSupportFinger;
	}

	/**
	 * Resets both module flags together with the check time; the server switch and the registered
	 * flag are left untouched.
	 */
	private static void disableFingerLogin(){
		//关闭本地指纹服务
		LoginPrefs.setFidoLogin(false);
		LoginPrefs.setKeystoreLogin(false);
		LoginPrefs.setCheckFingerTime(0L);
	}

	/**
	 * 检测是否存在最近用户（uid & phone 是否存在）
	 * @return
	 */
	public static boolean hasLastUser(){
		// Both uid and phone must be non-empty; a missing uid logs and returns without reading the
		// phone.
		String uid = PassportSession.getLastUserUid();
		if(TextUtils.isEmpty(uid)){
			LogBuffer.log(TAG, "uid is null , so return");
			return false;
		}

		String lastUserPhoneNum = PassportSession.getLastUserPhoneNum();
		if(TextUtils.isEmpty(lastUserPhoneNum)){
			LogBuffer.log(TAG, "lastUserPhoneNum is null , so return");
			return false;
		}

		LogBuffer.log(TAG, "lastUser uid and phoneNum is valiable");

		return true;
	}

	// 使用授权码注册/登录
	public static void authorizeWithCode(String authState, AuthCallback callback){
		boolean isFidoEnable = RegisterManager.getInstance().isFidoEnable();
		// 1 is FIDO and 2 keystore, as noted below; the flag read here is the one
		// isFingerLoginEnabled writes.
		int method = isFidoEnable ? 1 : 2;
		RegisterManager.getInstance().startFidoAuth(authState, method, callback);// 1: Fido Auth 2: Keystore Auth
	}

	// 发送uafResponse
	public static void sendUafResponse(String uafRequest, AuthCallback callback){
		boolean isFidoEnable = RegisterManager.getInstance().isFidoEnable();
		int method = isFidoEnable ? 1 : 2;
		RegisterManager.getInstance().finishFidoAuth(method, uafRequest, callback);
	}

	// 使用授权码校验指纹
	public static void authorizeUidWithCode(String uid, String authState, AuthCallback callback){
		boolean isFidoEnable = RegisterManager.getInstance().isFidoEnable();
		int method = isFidoEnable ? 1 : 2;
		RegisterManager.getInstance().startFidoVerify(uid, authState, method, callback);
	}

	public static void sendFidoRegisterRequest(String verifyResult, String fingerSDKData, AuthCallback callback){
		boolean isFidoEnable = RegisterManager.getInstance().isFidoEnable();
		int method = isFidoEnable ? 1 : 2;
		// The uid comes from the last logged-in user rather than a parameter, so hasLastUser can
		// confirm one exists beforehand.
		String uid = PassportSession.getLastUserUid();
		RegisterManager.getInstance().finishFidoVerify(verifyResult, uid, method, fingerSDKData, callback);
	}

	public static void startFingerLogin(AuthCallback callback){
		// Must run before isFidoEnable is read on the next line, since isFingerLoginEnabled
		// rewrites that flag.
		boolean openFingerLogin = isFingerLoginEnabled();
		boolean openFidoModule = RegisterManager.getInstance().isFidoEnable();
		if(openFingerLogin){
			int method = openFidoModule ? 1 : 2;
			RegisterManager.getInstance().queryFidoLogin(method,callback);
		}else if(callback != null){
			callback.onFailed(null, "finger_enable_false");
		}
	}

	/** Turns fingerprint login off on the server for the module in use (1: FIDO, 2: keystore). */
	public static void logoutFinger(AuthCallback callback){
		// Uses the same 1/2 selection as the auth helpers, so it targets whichever module
		// isFingerLoginEnabled last picked.
		RegisterManager.getInstance().updateFidoSwitch(RegisterManager.getInstance().isFidoEnable() ? 1 : 2, callback);
	}

	/** Turns the local fingerprint login on for the module in use, or off for both. */
	public static void setFingerEnabled(boolean enabled){
		// Enabling sets only the current module's flag and leaves the other as it was; disabling
		// clears both but, unlike disableFingerLogin, keeps the last check time.
		if (!enabled) {
			LoginPrefs.setFidoLogin(false);
			LoginPrefs.setKeystoreLogin(false);
		} else if (RegisterManager.getInstance().isFidoEnable()) {
			LoginPrefs.setFidoLogin(true);
		} else {
			LoginPrefs.setKeystoreLogin(true);
		}
	}

	public static void setFingerAlreadyRegistered(boolean registered){
		PassportManager.getPreferenceStore().putBoolean("KEY_FINGER_ALREADY_REGISTER", registered, "com.iqiyi.passportsdk.SharedPreferences");
	}

	public static boolean isFingerAlreadyRegistered(){
		// Defaults to false when never written.
		return PassportManager.getPreferenceStore().getBoolean("KEY_FINGER_ALREADY_REGISTER", false, "com.iqiyi.passportsdk.SharedPreferences");
	}

	public static void setFingerAutoShowDialog(boolean needShowDialog){
		PassportManager.getPreferenceStore().putBoolean("FINGER_AUTO_SHOW_DIALOG", needShowDialog, "com.iqiyi.passportsdk.SharedPreferences");
	}

	public static boolean isFingerAutoShowDialog(){
		// Defaults to true, so the dialog shows until false is stored through
		// setFingerAutoShowDialog.
		return PassportManager.getPreferenceStore().getBoolean("FINGER_AUTO_SHOW_DIALOG", true, "com.iqiyi.passportsdk.SharedPreferences");
	}
}
