package com.sylaro.adplus.logic;

import com.sylaro.lib.common.DebugLog;
import com.sylaro.lib.common.DeviceInfo;
import com.sylaro.lib.http.HttpClient;
import com.sylaro.lib.http.Params;
import com.sylaro.lib.http.Request2;
import com.sylaro.lib.http.Response2;

import org.json.JSONObject;

import java.util.LinkedList;

/**
 * Sends the SDK's reports to the ADP server, one POST form per report to SERVER + its action.
 * The server answers JSON with "code" (0 = accepted) and "msg". Reports wait in a queue, in
 * the order they were made, until the last init has been accepted; a report that cannot reach the server
 * stays queued and goes with the next report or the next network change. A report the server
 * answers with an error is dropped.
 */
public class AdpManager {
	private static final String TAG = "adp";
	static final String SERVER = "https://adp.example/sdk/";

	private static AdpManager instance = null;

	private final LinkedList<Params> pending = new LinkedList<Params>();
	private boolean initialized = false;

	/**
	 * Package-private: outside the package, getInstance is the only way in.
	 */
	AdpManager(){}

	public static synchronized AdpManager getInstance()
	{
		if(instance == null)
		{
			instance = new AdpManager();
		}
		return instance;
	}

	synchronized boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Sends the device description under the current app key; once the server accepts it, sends
	 * what is queued. Until then reports wait.
	 */
	synchronized void init()
	{
		DeviceInfo info = DeviceInfo.getInstance(AppContext.getInstance().context);
		Params params = newParams("init")
				.put("model", info.getModel())
				.put("osName", info.getOsName())
				.put("sdkVersion", info.getSdkVersion())
				.put("language", info.getLanguage2())
				.put("screenWidth", String.valueOf(info.getScreenWidth()))
				.put("screenHeight", String.valueOf(info.getScreenHeight()));
		JSONObject answer = post(params);
		// A missing or non-numeric code reads as -1, so only an explicit 0 counts as accepted; a
		// failed init leaves reports queued.
		initialized = answer != null && answer.optInt("code", -1) == 0;
		if(initialized)
		{
			flush();
		}
		else
		{
			DebugLog.error(TAG, "init not accepted: " + answer);
		}
	}

	/**
	 * The parameters every report starts with: its action, the app key and the device id.
	 */
	Params newParams(String action)
	{
		AppContext app = AppContext.getInstance();
		return new Params().put("action", action)
				.put("appKey", app.appKey)
				.put("deviceId", DeviceInfo.getInstance(app.context).getDeviceId());
	}

	synchronized void report(Params params)
	{
		// Added before the check so a report made before init is kept and sent in order later.
		pending.add(params);
		if(initialized)
		{
			flush();
		}
	}

	/**
	 * Sends the queued reports in order and stops at the first that does not reach the server.
	 */
	synchronized void flush()
	{
		// Posts run synchronously while the lock is held, so report() blocks its caller for the
		// whole flush.
		while(initialized && !pending.isEmpty())
		{
			// peek, not poll: a report that did not reach the server stays at the head and is
			// retried first next time.
			Params params = pending.peek();
			JSONObject answer = post(params);
			if(answer == null)
			{
				return;
			}
			// Removed once answered, even with an error code, so a rejected report is never
			// resent.
			pending.remove();
			if(answer.optInt("code", -1) != 0)
			{
				DebugLog.error(TAG, "report not accepted: " + answer);
			}
		}
	}

	/**
	 * Returns the server's answer, or null when the report did not reach it.
	 */
	private JSONObject post(Params params)
	{
		try{
			Request2 request = new Request2.RequestBuilder().setUrl(SERVER + params.getEntries().get("action"))
					.setParams(params).usePost().build();
			Response2 response = new HttpClient().setRequest(request).execute();
			return response.getJson();
		}catch(Exception e)
		{
			DebugLog.warn(TAG, "post " + params.getEntries().get("action") + " failed", e);
			return null;
		}
	}
}
