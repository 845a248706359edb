/*
 * A single process-wide LoginCallback slot. Login starters write to it, and the QQ activities read
 * it.
 */
package com.selnorio.micro.client.h5game.sdklogin;

public class LoginCallbackHolder {

	private static LoginCallbackHolder instance = new LoginCallbackHolder();
	public static LoginCallbackHolder getInstance() {
		return instance;
	}

	public LoginCallback listener;
}
