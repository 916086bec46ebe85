/*
 * Starts AppKeyService for any broadcast this receiver gets, ignoring the intent's action and
 * extras.
 */
package com.calbevan.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calbevan.widget.AppKeyService;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, AppKeyService.class));	
	}	
}
