/*
 * Runs AdpManager.init on whichever thread executes the task, such as the one NetworkReceiver
 * starts.
 */
package com.sylaro.adplus.logic;

public class InitTask implements Runnable {
	private final AdpManager adpMgr;

	public InitTask(AdpManager adpMgr)
	{
		this.adpMgr = adpMgr;
	}

	@Override
	public void run()
	{
		adpMgr.init();
	}
}
