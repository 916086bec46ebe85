package com.calbevan.locker;

import android.os.Binder;

/**
 * This allows clients to bind to this service.
 */
public class ServiceBinder extends Binder {

	final MyNotificationListenerService service;
	
	public ServiceBinder(MyNotificationListenerService service) {
		this.service = service;
	}
	
	/**
	 * Returns the instance the binder was constructed with, so bound clients reach the running
	 * service directly.
	 */
	MyNotificationListenerService getService()
	{
		return service;
	}
}
