/*
 * Public entry point of the SDK, created lazily as a singleton. init saves the context and app key
 * in the shared AppContext, registers a connectivity receiver, and starts an InitTask on a new
 * thread. account, role, pay, active and setEvent each wrap their arguments in a task bound to the
 * AdpManager singleton and start it on its own new thread. These calls return at once, and nothing
 * fixes the order in which the tasks finish. exit unregisters the receiver through the context
 * that init saved, so it only has effect after init.
 */
package com.sylaro.adplus;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sylaro.adplus.logic.AccountTask;
import com.sylaro.adplus.logic.ActiveTask;
import com.sylaro.adplus.logic.AdpManager;
import com.sylaro.adplus.logic.AppContext;
import com.sylaro.adplus.logic.EventTask;
import com.sylaro.adplus.logic.InitTask;
import com.sylaro.adplus.logic.NetworkReceiver;
import com.sylaro.adplus.logic.PayTask;
import com.sylaro.adplus.logic.RoleTask;
import com.sylaro.lib.common.DebugLog;

public class ADP {
	private static final String TAG = "adp";
	private static ADP instance = null;
	/**
	 * Held statically so that a repeated init registers only one receiver and exit can find it to
	 * unregister.
	 */
	private static NetworkReceiver mNetwrokReceiver = null;
	
	private ADP(){}
	
	public static ADP getInstance()
	{
		// Double-checked creation: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both passed the outer test from each creating one.
		if(instance == null)
		{
			synchronized(ADP.class)
			{
				if(instance == null)
				{
					instance = new ADP();
				}
			}
		}
		
		return instance;
	}
	
	public void init(Context ctx, String appKey)
	{
		// The context is stored before the task thread starts, and exit later reads this same
		// field to unregister the receiver.
		AppContext.getInstance().context = ctx;
		AppContext.getInstance().appKey = appKey;
		registerNetworkReceiver(ctx);
		AdpManager adpMgr = AdpManager.getInstance();
		InitTask initTask = new InitTask(adpMgr);
		// init does not wait for InitTask, so a later account or pay task can run while
		// initialization is still in progress.
		new Thread(initTask).start();
	}
	
	public void account(String uid, String token)
	{
		AdpManager adpMgr = AdpManager.getInstance();
		AccountTask accountTask = new AccountTask(adpMgr, uid, token);
		new Thread(accountTask).start();
	}
	
	public void role(String serverId, String serverName, String roleId, String roleName,
			String roleLevel, String vipLevel, String guildName, String extraInfo)
	{
		AdpManager adpMgr = AdpManager.getInstance();
		RoleTask roleTask = new RoleTask(adpMgr, serverId, serverName, roleId, roleName, roleLevel, vipLevel, guildName, extraInfo);
		new Thread(roleTask).start();
	}
	
	
	public void pay(String orderId, String productId, String productName, 
			String productDesc, String currencyType, String paymentCode
			, float money, String gameLevel)
	{
		AdpManager adpMgr = AdpManager.getInstance();
		PayTask requestTask = new PayTask(adpMgr, orderId, productId, productName, productDesc, currencyType, paymentCode, money, gameLevel);
		new Thread(requestTask).start();
	}
	
	
	public void active(String activeType, String activeValue, String extraInfo)
	{
		AdpManager adpMgr = AdpManager.getInstance();
		ActiveTask pushTask = new ActiveTask(adpMgr, activeType, activeValue, extraInfo);
		new Thread(pushTask).start();
	}
	
	
	public void setEvent(String eventType, String eventName, String moneyAmount, String orderId, String jsonInfo)
	{
		AdpManager adpMgr = AdpManager.getInstance();
		EventTask eventTask = new EventTask(adpMgr, eventType, eventName, moneyAmount, orderId, jsonInfo);
		new Thread(eventTask).start();
	}
	
	public void exit()
	{
		unregisterNetworkReceiver();
	}
	
	private void registerNetworkReceiver(Context ctx)
	{
		try{
			// A null context or an already set receiver skips registration.
			if(ctx != null && mNetwrokReceiver == null)
			{
				mNetwrokReceiver = new NetworkReceiver();
				final IntentFilter filter = new IntentFilter();
		        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		        ctx.registerReceiver(mNetwrokReceiver, filter);
			}
		}catch(Exception e)
		{
			DebugLog.warn(TAG, "registerNetworkReceiver,but can be ignored.", e);
		}
	}
	
	private void unregisterNetworkReceiver()
	{
		try{
			if(AppContext.getInstance().context != null && mNetwrokReceiver != null)
			{
				try{
					AppContext.getInstance().context.unregisterReceiver(mNetwrokReceiver);
					mNetwrokReceiver = null;
				}catch(Exception e)
				{
					// The reference is cleared even when unregistering throws, so a later init can
					// register a fresh receiver.
					mNetwrokReceiver = null;
				}			
			}
		}catch(Exception e)
		{
			DebugLog.warn(TAG, "unregisterNetworkReceiver,but can be ignored.", e);
		}
	}
}
