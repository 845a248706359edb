/*
 * Reports one app event on the calling thread: run asks AdpManager.newParams for "event"
 * parameters, adds the five given fields in order and hands the result to AdpManager.report.
 */
package com.sylaro.adplus.logic;

public class EventTask implements Runnable {
	private final AdpManager adpMgr;
	private final String eventType;
	private final String eventName;
	private final String moneyAmount;
	private final String orderId;
	private final String jsonInfo;

	public EventTask(AdpManager adpMgr, String eventType, String eventName, String moneyAmount,
			String orderId, String jsonInfo)
	{
		this.adpMgr = adpMgr;
		this.eventType = eventType;
		this.eventName = eventName;
		this.moneyAmount = moneyAmount;
		this.orderId = orderId;
		this.jsonInfo = jsonInfo;
	}

	@Override
	public void run()
	{
		// The fields are captured at construction, so the report carries the values the caller
		// passed when the task was made.
		adpMgr.report(adpMgr.newParams("event").put("eventType", eventType).put("eventName", eventName)
				.put("moneyAmount", moneyAmount).put("orderId", orderId).put("jsonInfo", jsonInfo));
	}
}
