/*
 * Process-wide holder of one EventBus, built lazily with subscriber-exception logging turned off.
 * Register and unregister first check the current registration and catch any exception, so a
 * repeated call does nothing instead of throwing.
 */
package org.velreren.basecore.eventbus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.velreren.basecore.utils.ExceptionUtils;

/**
 * eventbus helper 防止因方法重复调用导致的异常
 */
public class EventBusHelper {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private volatile static EventBusHelper instance;
	private EventBus eventBus;
	private EventBusBuilder busBuilder;

	public static EventBusHelper getInstance(){
		if(instance==null){
			synchronized (EventBusHelper.class){
				if(instance==null){
					instance = new EventBusHelper();
				}
			}
		}
		return instance;
	}

	private EventBusHelper(){
		busBuilder =	EventBus.builder().logSubscriberExceptions(false);
	}

	public EventBus getEventBus(){
		if(eventBus == null){
            eventBus = busBuilder.build();
		}
		return eventBus;
	}

	public boolean isRegistered(Object subscriber){
		// Defaults to true, so a null subscriber or a failed check reads as registered. In that
		// case registerSafely skips registering, and unregisterSafely tries to unregister any
		// non-null subscriber.
		boolean res = true;
		try{
			if(subscriber != null){
				res = getEventBus().isRegistered(subscriber);
			}
		}catch (Exception e){
			ExceptionUtils.printStackTrace(e);
		}
		return res;
	}

	public void registerSafely(Object subscriber){
		try{
			if(subscriber!=null && !isRegistered(subscriber)){
                getEventBus().register(subscriber);
			}
		}catch (Exception e){
			ExceptionUtils.printStackTrace(e);
		}
	}

	public void unregisterSafely(Object subscriber){
		try{
			if(subscriber!=null && isRegistered(subscriber)){
                getEventBus().unregister(subscriber);
			}
		}catch (Exception e){
			ExceptionUtils.printStackTrace(e);
		}

	}


}
