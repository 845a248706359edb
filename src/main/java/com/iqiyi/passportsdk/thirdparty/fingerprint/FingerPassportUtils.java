package com.iqiyi.passportsdk.thirdparty.fingerprint;

import com.iqiyi.passportsdk.PassportManager;
import org.velreren.video.module.icommunication.ModuleCallback;

/**
 * 指纹登录调用passport 模块工具类
 */

public class FingerPassportUtils {
	public static final String TAG = "FingerPassportUtils---> ";

	/**
	 * 发送指纹注册请求    —> 45057
	 * @param challenge
	 * @param callback
	 */
	public static void sendFingerRegister(String challenge, ModuleCallback<String> callback){
		// The boolean passed here is always false, so registration never selects the keystore path
		// regardless of caller state.
		PassportManager.getClient().getAccountOps().requestSms(challenge, false, 45057, callback);
	}

	/**
	 * 指纹登录 -> 45059
	 * @param account
	 * @param isKs
	 * @param callback
	 */
	public static void sendFingerLogin(String account, boolean isKs, ModuleCallback<String> callback){
		// Login and verify share requestAuth and differ only in the request code, so the
		// codes must stay distinct.
		PassportManager.getClient().getAccountOps().requestAuth(account, isKs, 45059, callback);
	}

	/**
	 * 指纹校验      -> 45058
	 * @param jsonResponse
	 * @param callback
	 */
	public static void sendFingerVerify(String jsonResponse, boolean isKs, ModuleCallback<String> callback){
		PassportManager.getClient().getAccountOps().requestAuth(jsonResponse, isKs, 45058, callback);
	}

	/**
	 * 指纹检测       -> 45060
	 * @param deviceToken
	 * @param callback
	 */
	public static void sendFingerCheck(String deviceToken, boolean isKs, ModuleCallback<String> callback){
		PassportManager.getClient().getAccountOps().requestSms(deviceToken, isKs, 45060, callback);
	}
}
