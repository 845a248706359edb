package com.sylaro.adplus.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * On a connectivity change to a connected network: runs init again if it has not been accepted
 * yet, else sends the reports still queued. Both on a new thread.
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any other broadcast sent to this receiver is ignored.
		if(!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
		{
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, or one that is not yet connected, nothing is sent; a later
		// change tries again.
		if(info == null || !info.isConnected())
		{
			return;
		}
		final AdpManager adpMgr = AdpManager.getInstance();
		if(!adpMgr.isInitialized())
		{
			// onReceive runs on the main thread, so init and flush run on threads of their own.
			new Thread(new InitTask(adpMgr)).start();
		}
		else
		{
			new Thread(new Runnable() {
				@Override
				public void run()
				{
					adpMgr.flush();
				}
			}).start();
		}
	}
}
