/*
 * Reports one payment on the calling thread: run asks AdpManager.newParams for "pay" parameters,
 * adds the order, product, currency, payment code, amount and game level in that order, and passes
 * them to AdpManager.report.
 */
package com.sylaro.adplus.logic;

public class PayTask implements Runnable {
	private final AdpManager adpMgr;
	private final String orderId;
	private final String productId;
	private final String productName;
	private final String productDesc;
	private final String currencyType;
	private final String paymentCode;
	/**
	 * The amount stays a float until run turns it into text with String.valueOf, so 9.99f is sent
	 * as "9.99" and 10f as "10.0".
	 */
	private final float money;
	private final String gameLevel;

	public PayTask(AdpManager adpMgr, String orderId, String productId, String productName,
			String productDesc, String currencyType, String paymentCode, float money, String gameLevel)
	{
		this.adpMgr = adpMgr;
		this.orderId = orderId;
		this.productId = productId;
		this.productName = productName;
		this.productDesc = productDesc;
		this.currencyType = currencyType;
		this.paymentCode = paymentCode;
		this.money = money;
		this.gameLevel = gameLevel;
	}

	@Override
	public void run()
	{
		adpMgr.report(adpMgr.newParams("pay").put("orderId", orderId).put("productId", productId)
				.put("productName", productName).put("productDesc", productDesc)
				.put("currencyType", currencyType).put("paymentCode", paymentCode)
				.put("money", String.valueOf(money)).put("gameLevel", gameLevel));
	}
}
