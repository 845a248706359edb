package com.sylaro.adplus.logic;

import android.content.Context;

/**
 * What ADP.init was given: the application context and the app key, read by the tasks.
 */
public class AppContext {
	/**
	 * Created with the class, so getInstance never returns null and needs no lock.
	 */
	private static final AppContext instance = new AppContext();

	/**
	 * Volatile so a task thread sees the values init wrote on another thread.
	 */
	public volatile Context context;
	public volatile String appKey;

	private AppContext(){}

	public static AppContext getInstance()
	{
		return instance;
	}
}
