/*
 * Runnable that, when run, builds an "active" report carrying the type, the value and the extra
 * info, and hands it to AdpManager.report. The report is queued there and sent in order once init
 * has been accepted.
 */
package com.sylaro.adplus.logic;

public class ActiveTask implements Runnable {
	private final AdpManager adpMgr;
	private final String activeType;
	private final String activeValue;
	private final String extraInfo;

	public ActiveTask(AdpManager adpMgr, String activeType, String activeValue, String extraInfo)
	{
		this.adpMgr = adpMgr;
		this.activeType = activeType;
		this.activeValue = activeValue;
		this.extraInfo = extraInfo;
	}

	@Override
	public void run()
	{
		// The three values go into the Params as given, with no check for null or empty strings.
		adpMgr.report(adpMgr.newParams("active").put("activeType", activeType)
				.put("activeValue", activeValue).put("extraInfo", extraInfo));
	}
}
