/*
 * Turns the three widget lifecycle callbacks into starts of WidgetUpdaterService. Each start
 * carries a caller id extra, so the service can tell an update, the first widget being added and
 * the last being removed apart. The widget ids and manager passed to onUpdate are not forwarded.
 */
package com.calbevan.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each widget event to WidgetUpdaterService, marked with its caller id.
 */
public class AppKeyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		startUpdater(context, WidgetUpdaterService.CALLERID_APPWIDGET_UPDATE);
	}

	@Override
	public void onEnabled(Context context) {
		startUpdater(context, WidgetUpdaterService.CALLERID_ENABLE);
	}

	@Override
	public void onDisabled(Context context) {
		startUpdater(context, WidgetUpdaterService.CALLERID_DISABLE);
	}

	private void startUpdater(Context context, int callerId) {
		Intent intent = new Intent(context, WidgetUpdaterService.class);
		intent.putExtra(WidgetUpdaterService.INTENT_CALLERID, callerId);
		context.startService(intent);
	}
}
