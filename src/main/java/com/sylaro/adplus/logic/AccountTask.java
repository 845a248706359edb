/*
 * Runnable that, when run, builds an "account" report with the uid and token and hands it to
 * AdpManager.report, which queues it until init has been accepted.
 */
package com.sylaro.adplus.logic;

public class AccountTask implements Runnable {
	private final AdpManager adpMgr;
	private final String uid;
	private final String token;

	public AccountTask(AdpManager adpMgr, String uid, String token)
	{
		this.adpMgr = adpMgr;
		this.uid = uid;
		this.token = token;
	}

	@Override
	public void run()
	{
		adpMgr.report(adpMgr.newParams("account").put("uid", uid).put("token", token));
	}
}
