/*
 * Shows a lock-screen style list of status bar notifications, mixed with tutorial cards, and dims
 * the host's background while the list has rows. Notifications come from a bound listener service.
 * Each one is parsed into a NotificationInfo, filtered by clearability, minimum priority and
 * title, and pruned of grouped children. It then lands in the shared items list, and refreshView
 * posts a refresh task to the UI thread. The calls must come in order: onAttach needs a host that
 * implements BooleanListener, onCreate reads the preferences that onStart depends on, and
 * onCreateView must build the adapter before updateBackgroundDim or timeToLoadAnAd read its count.
 * Ads are initialised and loaded through the provider only when timeToLoadAnAd allows it.
 */
package com.calbevan.locker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.ListFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.NotificationListenerUtils;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.analytics.Utils;
import com.calbevan.app.HomeActivity;
import com.calbevan.app.SettingsActivity;
import com.calbevan.locker.notifications.NotificationInfo;
import com.calbevan.locker.notifications.NotificationParser;
import com.calbevan.locker.provider.AKItemProviderCallback;
import com.calbevan.locker.provider.FANProvider;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;
import com.libs.ListTouchHandler;
import com.libs.TouchCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Needs API 18 because it relies on StatusBarNotification and the notification listener service;
 * calls that need API 20 are guarded by SDK checks.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListFragment extends ListFragment implements AKItemProviderCallback {
	/**
	 * Resolved from a string resource and used as the prefix of every log message in this class.
	 */
	final String logTag = ResourceUtils.getResourceString(R.string.class_NotificationListFragment);

	/**
	 * Stays null until the first add, and each add method creates it lazily. toggleItemView
	 * assumes its positions line up with the adapter's positions.
	 */
	ArrayList<NotificationInfo> items = null;
	NotificationListAdapter adapter;
	/**
	 * Captured in onCreate and used for strings, toasts, starting activities and runOnUiThread in
	 * refreshView, so those calls need onCreate to have run.
	 */
	private Activity hostActivity;

	/* Interprocess Communication */
	MyNotificationListenerService listenerService = null;
	/**
	 * Holds the result of bindService, so onStop unbinds only when a binding was actually made.
	 */
	private boolean isServiceBound = false;

	/**
	 * Set by the first onStart. Later onStart calls skip binding and loading and only try to load
	 * an ad while the screen is on.
	 */
	private boolean started = false;

	/**
	 * Registered on each new adapter in onCreateView.
	 */
	public DataSetObserver adapterObserver = new NotificationListObserver(this);

	/* Class level fields initialized in onCreate */
	private boolean notificationsEnabled;
	/**
	 * The minimum Notification priority; shouldShow drops any notification whose priority is
	 * lower.
	 */
	private int notificationPriority;

	PowerManager powerManager;
	BooleanListener dimListener;
	/**
	 * Starts as UNINITIALIZED, so the first updateBackgroundDim call always notifies the listener,
	 * whichever state it picks.
	 */
	private ScreenState dimState = ScreenState.UNINITIALIZED;

	/* App Monetization fields */
	private FANProvider adProvider;
	/**
	 * Set as soon as load is called. Nothing in this class clears it, so loadAdIfTime loads at
	 * most once per fragment instance.
	 */
	private boolean adLoaded = false;
	/**
	 * Zero means no time has been recorded yet; the first onStart only records the time and does
	 * not refresh.
	 */
	private long lastRefreshTime = 0;

	/* Touch handling */
	TouchCallback touchCallback = new NotificationSwipeHandler(this);

	/* Fragment Lifecycle methods */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement BooleanListener. A wrong host fails here, at
			// attach time.
			dimListener = (BooleanListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with the host's name in the message, so the failure points at the
			// misconfigured activity.
			throw new ClassCastException(activity.toString() + " must implement BooleanListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.verbose(logTag + ".onCreate Called");
		super.onCreate(savedInstanceState);
		hostActivity = getActivity();
		/* Obtain important preferences */
		notificationsEnabled = PrefsStore.getBoolean( //
				getString(R.string.PREFKEY_NOTIFICATIONS_ENABLED), //
				getResources().getBoolean(R.bool.PREFKEYDEFAULT_NOTIFICATIONS_ENABLED));
		// Used in onStart to tell whether the screen is on before trying to load an ad.
		powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// Created here, but init and load run only when timeToLoadAnAd returns true.
		adProvider = new FANProvider();
		/* Save notification priority */
		String priority = PrefsStore.getString( //
				getString(R.string.PREFKEY_NOTIFICATION_PRIORITY), //
				getString(R.string.PREFKEYDEFAULT_NOTIFICATION_PRIORITY));
		// Maps the stored preference string to a Notification priority constant by comparing it
		// with resource strings, and any unmatched value falls back to PRIORITY_DEFAULT. For
		// example, a stored HIGH gives PRIORITY_HIGH (1), so shouldShow then skips
		// PRIORITY_DEFAULT (0) notifications.
		if (priority.equals(getString(R.string.NOTIFICATION_PRIORITY_MAX))) {
			notificationPriority = Notification.PRIORITY_MAX;
		} else if (priority.equals(getString(R.string.NOTIFICATION_PRIORITY_HIGH))) {
			notificationPriority = Notification.PRIORITY_HIGH;
		} else if (priority.equals(getString(R.string.NOTIFICATION_PRIORITY_DEFAULT))) {
			notificationPriority = Notification.PRIORITY_DEFAULT;
		} else if (priority.equals(getString(R.string.NOTIFICATION_PRIORITY_LOW))) {
			notificationPriority = Notification.PRIORITY_LOW;
		} else if (priority.equals(getString(R.string.NOTIFICATION_PRIORITY_MIN))) {
			notificationPriority = Notification.PRIORITY_MIN;
		} else {
			notificationPriority = Notification.PRIORITY_DEFAULT;
		}
		Logger.debug(logTag + ".onCreate minimum notification priority = " + notificationPriority);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.verbose(logTag + ".onCreateView Called");

		Activity context = getActivity();
		/* Set up the Adapter */
		adapter = new NotificationListAdapter(context);
		setListAdapter(adapter);
		adapter.registerDataSetObserver(adapterObserver);

		/* Inflate Views from XML */
		ListView listView = (ListView) inflater.inflate(R.layout.notifications_listview, container, false);

		/* Set Choice mode */
		listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

		// Swipe and drag handling for list items
		ListTouchHandler touchHandler = new ListTouchHandler(listView, touchCallback, true, true);
		// The same handler takes both touch and scroll events and reports swipes to touchCallback.
		listView.setOnTouchListener(touchHandler);
		listView.setOnScrollListener(touchHandler.getScrollListener());
		return listView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the first onStart fills the list. When binding is attempted, loadNotifications is
		// not called here.
		if (!started) {
			this.started = true;
			// register for notifications from the notification framework
			if (notificationsEnabled && NotificationListenerUtils.isNotificationListenerEnabled()) {
				Activity activity = getActivity();
				Intent intent = new Intent(activity, MyNotificationListenerService.class);
				// Sets the extra INTENT_EXTRA_LOCALSERVICE on the bind intent as a boolean true.
				intent.putExtra("INTENT_EXTRA_LOCALSERVICE", true);
				isServiceBound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Without the service, loadNotifications still adds the tutorial cards, updates
				// the dim and may init the ad provider; listenerService stays null, so no system
				// notifications are added.
				loadNotifications();
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && powerManager.isInteractive()) {
			loadAdIfTime();
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH && powerManager.isScreenOn()) {
			loadAdIfTime();
		}

		/*
		 * Refresh the adapter at most once a minute
		 */
		long now = new Date().getTime();
		// Example: with a last refresh at 10:00:00, an onStart at 10:00:45 does nothing, while one
		// at 10:01:30 refreshes the adapter and records 10:01:30. The test is strictly greater
		// than one minute.
		if (lastRefreshTime == 0)
			lastRefreshTime = now;
		else if (now > lastRefreshTime + DateUtils.MINUTE_IN_MILLIS) {
			adapter.notifyDataSetChangedFromAnyThread();
			lastRefreshTime = now;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// The flag is cleared after unbinding, so a second onStop does not unbind again.
		if (isServiceBound) {
			getActivity().unbindService(serviceConnection);
			isServiceBound = false;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Logger.debug("Notification in position " + position + " clicked");
		// Toggles first and then scrolls, so the changed row is brought into view.
		toggleItemView(position);
		getListView().smoothScrollToPosition(position);
	}

	/* Notification Display Pipeline Methods */
	/**
	 * Fills the list with tutorial items and current notifications
	 */
	final void loadNotifications() {
		// Tutorial cards go in first, so at load time they come before the current notifications
		// in items.
		addTutorialItems();
		// Only with a bound service does it copy the active notifications and install handlers for
		// posted and removed notifications.
		if (listenerService != null) {
			addAllNotifications();
			// register a new notification listener
			listenerService.setNotificationListener(new NotificationPostedHandler(this));
			listenerService.setRemovalListener(new NotificationRemovedHandler(this));
		}
		// Runs after the list is filled, because both the dim decision and initAdProvider read the
		// adapter's count.
		updateBackgroundDim();
		initAdProvider();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void addAllNotifications() {
		// The timestamps are only for the debug log. An exception from the service or the parse is
		// logged and swallowed.
		long startTime = new Date().getTime();
		boolean nlsEnabled = NotificationListenerUtils.isNotificationListenerEnabled();
		Logger.debug(logTag + ".addAllNotifications Called. (myNLS==null)=" + (listenerService == null) + ", enabled="
				+ nlsEnabled);
		long endTime = 0;
		if (listenerService != null && nlsEnabled) {
			try {
				/* Load new Notifications - if any */
				StatusBarNotification[] sbns = listenerService.getActiveNotifications();
				if (sbns != null) {
					endTime = new Date().getTime();
					addItems(sbns);
				}
			} catch (Exception e) {
				Logger.error(logTag + ".addAllNotifications Exception getting notifications", e);
			}
		}
		if (Logger.isLoggingEnabled()) {
			long endTime2 = new Date().getTime();
			String str = logTag + ".addAllNotifications Finished addAllNotifications. " + "NLS call took "
					+ (endTime - startTime) + "ms";
			// The parse time is appended only when endTime was set, which happens only when the
			// service returned an array.
			if (endTime != 0) {
				str += ", parse took " + (endTime2 - endTime) + "ms";
			}
			Logger.debug(str);
		}
	}

	/**
	 * Dim the background as needed for readability of notifications
	 */
	final void updateBackgroundDim() {
		// Dims while the adapter has at least one row and restores the background otherwise. The
		// listener is called only when the state actually changes.
		if (adapter != null && adapter.getCount() > 0) {
			if (dimState != ScreenState.DIM) {
				dimListener.onToggled(true);
				dimState = ScreenState.DIM;
			}
		} else {
			if (dimState != ScreenState.NORMAL) {
				dimListener.onToggled(false);
				dimState = ScreenState.NORMAL;
			}
		}
	}

	@Override
	public void onNewAKItemPosted(NotificationInfo newItem) {
		Logger.debug(logTag + ".onNewAKItemPosted called");
		addItem(newItem);
	}

	private void initAdProvider() {
		// Calls init on the ad provider only when timeToLoadAnAd returns true.
		if (timeToLoadAnAd()) {
			this.adProvider.init(getActivity());
		}
	}

	private void loadAdIfTime() {
		boolean timeToLoadAnAD = timeToLoadAnAd();
		// Loads only when no load has happened yet and it is time. adLoaded is set right after the
		// load call, whatever the load's outcome.
		if (!adLoaded & timeToLoadAnAD) {
			this.adProvider.load(this);
			this.adLoaded = true;
		}
	}

	/**
	 * Return 'true' if we think it is a good time to load an ad.
	 * 
	 * @return
	 */
	private boolean timeToLoadAnAd() {
		// Returns true only when the adapter has at least one row and the current time is past
		// AppKey's next ad timestamp. With the override off, a zero timestamp is first seeded from
		// Utils.nowMillis(); with it on, a zero stays zero and any positive time passes. Example:
		// next ad at 5000 and now 6000 with 2 rows gives true, while 0 rows gives false. The
		// adapter must already exist.
		boolean timeToLoadAnAD = false;

		boolean overrideTimer = PrefsStore.getBoolean(getString(R.string.PREFKEY_AD_FREQUENCY_OVERRIDE),
				getResources().getBoolean(R.bool.PREFKEYDEFAULT_AD_FREQUENCY_OVERRIDE));
		long now = new Date().getTime();

		if (!overrideTimer && AppKey.getNextAdTimestamp() == 0) {
			AppKey.setNextAdTimestamp(Utils.nowMillis());
		}

		boolean atLeastOneNotification = adapter.getCount() > 0;
		if (atLeastOneNotification && now > AppKey.getNextAdTimestamp()) {
			timeToLoadAnAD = true;
		}

		if (Logger.isLoggingEnabled()) {
			StringBuilder sb = new StringBuilder();
			sb.append(logTag + ".timeToLoadAnAd last ad was ");
			if (AppKey.getLastAdTimestamp() == 0)
				sb.append("never");
			else
				sb.append(Utils.formatTime(AppKey.getLastAdTimestamp()));
			// Seconds until the next ad are (next - now) / 1000, which is negative once the ad is
			// overdue.
			sb.append(", next ad in ").append(((AppKey.getNextAdTimestamp() - now) / 1000)).append(" seconds at ")
					.append(Utils.formatTime(AppKey.getNextAdTimestamp()));
			Logger.debug(sb.toString());
		}

		return timeToLoadAnAD;
	}

	/**
	 * Adds tutorial items to the list of notifications for new users
	 */
	private void addTutorialItems() {
		// A stored timestamp of 0 for a card means the user has not yet completed it;
		// onTutorialAction writes that timestamp. The tag doubles as key and tutorialType, and
		// onTutorialAction matches cards by tag.
		long now = new Date().getTime();
		Resources res = getResources();
		long tutorialLeftTime = PrefsStore.getLong("NOTIFICATION_TUTORIAL_LEFT", 0);
		if (tutorialLeftTime == 0) {
			NotificationInfo tutorialLeft = new NotificationInfo();
			tutorialLeft.title = hostActivity.getString(R.string.tutorial_left_title);
			tutorialLeft.message = hostActivity.getString(R.string.tutorial_left_message);
			tutorialLeft.icon = res.getDrawable(android.R.drawable.ic_menu_delete);
			tutorialLeft.tag = "NOTIFICATION_TUTORIAL_LEFT";
			tutorialLeft.key = tutorialLeft.tag;
			tutorialLeft.tutorialType = tutorialLeft.tag;
			addItem(tutorialLeft);
		}
		long tutorialRightTime = PrefsStore.getLong("NOTIFICATION_TUTORIAL_RIGHT", 0);
		if (tutorialRightTime == 0) {
			NotificationInfo tutorialRight = new NotificationInfo();
			tutorialRight.title = hostActivity.getString(R.string.tutorial_right_title);
			tutorialRight.message = hostActivity.getString(R.string.tutorial_right_message);
			tutorialRight.icon = res.getDrawable(android.R.drawable.ic_menu_view);
			tutorialRight.tag = "NOTIFICATION_TUTORIAL_RIGHT";
			tutorialRight.key = tutorialRight.tag;
			tutorialRight.tutorialType = tutorialRight.tag;
			addItem(tutorialRight);
		}
		long tutorialTapTime = PrefsStore.getLong("NOTIFICATION_TUTORIAL_TAP", 0);
		if (tutorialTapTime == 0) {
			NotificationInfo tutorialExpand = new NotificationInfo();
			tutorialExpand.title = hostActivity.getString(R.string.tutorial_tap_title);
			tutorialExpand.message = hostActivity.getString(R.string.tutorial_tap_message);
			tutorialExpand.icon = res.getDrawable(android.R.drawable.ic_menu_more);
			tutorialExpand.textLines = new CharSequence[2];
			tutorialExpand.textLines[0] = hostActivity.getString(R.string.tutorial_tap_expand1);
			tutorialExpand.textLines[1] = hostActivity.getString(R.string.tutorial_tap_expand2);
			tutorialExpand.tag = "NOTIFICATION_TUTORIAL_TAP";
			tutorialExpand.key = tutorialExpand.tag;
			tutorialExpand.tutorialType = tutorialExpand.tag;
			addItem(tutorialExpand);
		}

		// This should only be displayed after the left/right/expand user
		// tutorial ends.
		long tutorialShortcutsTime = PrefsStore.getLong("NOTIFICATION_TUTORIAL_CUSTOMIZE_SHORTCUTS", 0);
		// The shortcuts card appears only after the left, right and tap cards have all been
		// completed (their timestamps are above 0) and it has not been completed itself.
		if (tutorialShortcutsTime == 0 && tutorialLeftTime > 0 && tutorialRightTime > 0
				&& tutorialTapTime > 0) {
			NotificationInfo tutorialShortcuts = new NotificationInfo();
			tutorialShortcuts.title = hostActivity.getString(R.string.tutorial_shortcut_title);
			tutorialShortcuts.message = hostActivity.getString(R.string.tutorial_shortcut_message);
			tutorialShortcuts.icon = res.getDrawable(R.drawable.glowpad_handle_normal);
			tutorialShortcuts.tag = "NOTIFICATION_TUTORIAL_CUSTOMIZE_SHORTCUTS";
			tutorialShortcuts.key = tutorialShortcuts.tag;
			tutorialShortcuts.tutorialType = tutorialShortcuts.tag;
			addItem(tutorialShortcuts);
		}

		// Handle case when user disables NLS
		if (notificationsEnabled) {
			if (!NotificationListenerUtils.isNotificationListenerEnabled()) {
				Logger.debug(logTag + ".addTutorialItems NLS access needed. mIsMyNLSBound=" + isServiceBound
						+ ", myNLS=" + listenerService);
				long lastBuggedTime = PrefsStore.getLong("NOTIFICATION_TUTORIAL_NOTIFICATION_ACCESS", 0);
				if (now - lastBuggedTime > DateUtils.DAY_IN_MILLIS) {
					NotificationInfo tutorialNotificationAccess = new NotificationInfo();
					tutorialNotificationAccess.title = hostActivity.getString(
							R.string.tutorial_notification_access_title);
					tutorialNotificationAccess.message = hostActivity
							.getString(R.string.tutorial_notification_access_message);
					tutorialNotificationAccess.icon = res.getDrawable(R.drawable.ic_action_error);
					tutorialNotificationAccess.tag = "NOTIFICATION_TUTORIAL_NOTIFICATION_ACCESS";
					tutorialNotificationAccess.key = tutorialNotificationAccess.tag;
					tutorialNotificationAccess.tutorialType = tutorialNotificationAccess.tag;
					addItem(tutorialNotificationAccess);
				} else {
					Logger.info(logTag + ".addTutorialItems Notification Access needed, but we just bugged user @ "
							+ Utils.formatTime(lastBuggedTime) + ", will ask again in 24 hours");
				}
			}
		}

		// The first call only stores now plus one day and shows nothing. Once that time passes,
		// the card appears while its display count is below 1. Acting on it sets the time to now
		// plus 48 hours and raises the count to 1, so it is not shown again.
		long freePlusTimestamp = PrefsStore.getLong("NOTIFICATION_TUTORIAL_FREE_CONTENT", 0);
		long oneDay = DateUtils.DAY_IN_MILLIS;
		if (freePlusTimestamp == 0) {
			freePlusTimestamp = now;
			freePlusTimestamp += oneDay;
			PrefsStore.putLong("NOTIFICATION_TUTORIAL_FREE_CONTENT", freePlusTimestamp);
		} else if (freePlusTimestamp < now) {
			// Show the free content card at most once
			long countTutorialFreeContentDisplayed = PrefsStore.getLong("NOTIFICATION_TUTORIAL_FREE_CONTENT_COUNT",
					0);
			if (countTutorialFreeContentDisplayed < 1) {
				NotificationInfo tutorialFreeContent = new NotificationInfo();
				tutorialFreeContent.title = hostActivity.getString(R.string.tutorial_content_title);
				tutorialFreeContent.message = hostActivity.getString(R.string.tutorial_content_message);
				tutorialFreeContent.icon = res
						.getDrawable(R.drawable.ic_launcher);
				tutorialFreeContent.tag = "NOTIFICATION_TUTORIAL_FREE_CONTENT";
				tutorialFreeContent.key = tutorialFreeContent.tag;
				tutorialFreeContent.tutorialType = tutorialFreeContent.tag;
				addItem(tutorialFreeContent);
			}
		}
	}

	/**
	 * Dispatches on the card's tag. timeout (48 hours in ms) is used only by the free content
	 * card.
	 */
	void onTutorialAction(int position, NotificationInfo ni, SwipeDirection direction) {
		long now = new Date().getTime();
		long timeout = 48 * 60 * 60 * 1000L;

		// The left card is completed only by a left swipe and the right card only by a right
		// swipe; any other direction just shows a hint toast.
		if (ni.tag.equals("NOTIFICATION_TUTORIAL_LEFT")) {
			if (direction == SwipeDirection.LEFT) {
				PrefsStore.putLong("NOTIFICATION_TUTORIAL_LEFT", now);
				this.removeItem(position);
			} else {
				Toast.makeText(hostActivity, hostActivity.getString(R.string.tutorial_left_toast), Toast.LENGTH_SHORT)
						.show();
			}
		}
		if (ni.tag.equals("NOTIFICATION_TUTORIAL_RIGHT")) {
			if (direction == SwipeDirection.RIGHT) {
				PrefsStore.putLong("NOTIFICATION_TUTORIAL_RIGHT", now);
				this.removeItem(position);
			} else {
				Toast.makeText(hostActivity, hostActivity.getString(R.string.tutorial_right_toast), Toast.LENGTH_SHORT)
						.show();
			}
		}
		// Any action completes the tap card.
		if (ni.tag.equals("NOTIFICATION_TUTORIAL_TAP")) {
			PrefsStore.putLong("NOTIFICATION_TUTORIAL_TAP", now);
			this.removeItem(position);
		}
		// Any direction completes the shortcuts card, and a right swipe also opens settings.
		if (ni.tag.equals("NOTIFICATION_TUTORIAL_CUSTOMIZE_SHORTCUTS")) {
			PrefsStore.putLong("NOTIFICATION_TUTORIAL_CUSTOMIZE_SHORTCUTS", now);
			this.removeItem(position);
			if (direction == SwipeDirection.RIGHT) {
				Intent intent = new Intent(hostActivity, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				hostActivity.startActivity(intent);
			}
		}
		// A right swipe opens the system listener settings and finishes the host without storing a
		// time. Any other direction stores the time, which starts the one-day pause checked in
		// addTutorialItems.
		if (ni.tag.equals("NOTIFICATION_TUTORIAL_NOTIFICATION_ACCESS")) {
			this.removeItem(position);
			if (direction == SwipeDirection.RIGHT) {
				Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				hostActivity.startActivity(intent);
				hostActivity.finish();
			} else {
				PrefsStore.putLong("NOTIFICATION_TUTORIAL_NOTIFICATION_ACCESS", now);
			}
		}
		// Any action reschedules the card, counts it and removes it; only a right swipe opens
		// HomeActivity and finishes the host.
		if (ni.tag.equals("NOTIFICATION_TUTORIAL_FREE_CONTENT")) {
			// Increment counter
			PrefsStore.putLong("NOTIFICATION_TUTORIAL_FREE_CONTENT", now + timeout);
			long count = PrefsStore.getLong("NOTIFICATION_TUTORIAL_FREE_CONTENT_COUNT", 0);
			count++;
			PrefsStore.putLong("NOTIFICATION_TUTORIAL_FREE_CONTENT_COUNT", count);
			this.removeItem(position);

			// Action user accepted this offer
			if (direction == SwipeDirection.RIGHT) {
				Intent intent = new Intent(hostActivity, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				hostActivity.startActivity(intent);
				hostActivity.finish();
			}
		}
	}

	/* Direct interaction with StatusBarNotifications */
	/* Manages the binding to the MyNLS service */
	private ServiceConnection serviceConnection = new NotificationServiceConnection(this);

	/**
	 * Add items to the local list of notifications and then refresh the
	 * visible contents
	 * 
	 * @param sbns
	 */
	public void addItems(StatusBarNotification[] sbns) {
		// Batch add. Unlike addItem, it appends without removing equal items, and it refreshes
		// once, only if at least one item passed shouldShow and isValid. Grouped children are
		// pruned only from API 20, where Notification.getGroup exists.
		boolean changed = false;
		Logger.debug(logTag + ".addItems called with " + sbns.length + " SBNs");
		if (items == null) {
			items = new ArrayList<NotificationInfo>(1);
		}
		for (StatusBarNotification sbn : sbns) {
			// Show notification on screen - if allowable
			if (shouldShow(sbn)) {
				NotificationInfo ni = NotificationParser.parse(sbn);
				if (isValid(ni)) {
					items.add(ni);
					if (Logger.isLoggingEnabled()) {
						Logger.debug(logTag + ".addItems adding " + Logger.describeNotification(sbn));
					}
					changed = true;
				}
			}
		}
		if (changed) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				removeGroupedChildren();
			}
			refreshView();
		}
	}

	/**
	 * Add a status bar notification, replacing an equal item already shown
	 * 
	 * @param sbn
	 */
	public void addItem(StatusBarNotification sbn) {
		// A null input is ignored. An equal item is removed before the append, so a reposted
		// notification replaces the old row and moves to the end.
		if (sbn == null) {
			return;
		}
		if (this.items == null) {
			items = new ArrayList<NotificationInfo>(1);
		}
		// Show notification on screen - if allowable
		if (shouldShow(sbn)) {
			NotificationInfo ni = NotificationParser.parse(sbn);
			if (isValid(ni)) {
				removeItem(ni);
				items.add(ni);
				if (Logger.isLoggingEnabled()) {
					Logger.debug(logTag + ".addItem adding " + Logger.describeNotification(sbn));
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
					removeGroupedChildren();
				}
				refreshView();
			}
		}
	}

	/**
	 * Skip non-clearable notifications (except those of the Android Phone app)
	 * and notifications below the minimum priority
	 * 
	 * @param sbn
	 * @return
	 */
	private boolean shouldShow(StatusBarNotification sbn) {
		// Non-clearable notifications are skipped unless the package name is null or contains
		// com.android.phone. The rest are then checked by priority. Example: with a minimum of
		// HIGH (1), a PRIORITY_DEFAULT (0) notification is skipped. A null Notification passes the
		// priority test.
		boolean showMe = false;
		Notification n = sbn.getNotification();
		if (!sbn.isClearable() && sbn.getPackageName() != null && !(sbn.getPackageName().contains("com.android.phone"))) {
			Logger.debug(logTag + ".showSBN skipping non-clearable notification " + Logger.describeNotification(sbn));
		} else if (n != null && n.priority < notificationPriority) {
			Logger.debug(logTag + ".showSBN skipping due to priority " + Logger.describeNotification(sbn));
		} else {
			showMe = true;
		}
		return showMe;
	}

	/**
	 * Note: The summary notification has the same 'group key' as the children
	 * notifications.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	public void removeGroupedChildren() {
		// Pass 1 collects the group of every summary; pass 2 removes non-summary members of those
		// groups. Example: summary S and child A in group g, plus B in group h with no summary,
		// leave S and B. Pass 2 walks backwards, so a removal never shifts an index that has not
		// been visited yet.
		List<String> groupsWithSummaries = new ArrayList<String>();

		// Pass 1: Identify Summaries
		for (NotificationInfo item : items) {
			StatusBarNotification sbn = item.statusBarNotification;
			if (sbn != null) {
				Notification n = sbn.getNotification();
				if (n != null && n.getGroup() != null && //
						(n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
					groupsWithSummaries.add(n.getGroup());
				}
			}
		}
		Logger.debug(logTag + ".filter groupsWithSummaries=" + groupsWithSummaries.toString());

		// Pass 2: Remove grouped children if they are not summaries
		for (int index = items.size() - 1; index >= 0; index--) {
			NotificationInfo item = items.get(index);
			StatusBarNotification sbn = item.statusBarNotification;
			boolean removeMe = false;
			Notification n = null;
			if (sbn != null) {
				n = sbn.getNotification();
			}
			if (n != null) {
				if (n.getGroup() != null && groupsWithSummaries.contains(n.getGroup()) && //
						(n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
					removeMe = true;
				}
			}
			if (removeMe) {
				items.remove(index);
				Logger.debug(logTag + ".filter removing " + item.toString());
			} else {
				Logger.debug(logTag + ".filter keeping " + item.toString());
			}
		}
	}

	/**
	 * Add an item to the local list of notifications and then refresh the
	 * visible contents
	 * 
	 * @param ni
	 */
	public void addItem(NotificationInfo ni) {
		if (Logger.isLoggingEnabled()) {
			Logger.debug(logTag + ".addItem(ni)=" + ni.toString());
		}
		// A null is ignored. An equal item is replaced and moved to the end. Tutorial and provider
		// items enter here and bypass shouldShow and isValid.
		if (ni == null) {
			return;
		}
		if (this.items == null) {
			items = new ArrayList<NotificationInfo>(1);
		}
		removeItem(ni);
		items.add(ni);
		refreshView();
	}

	private boolean isValid(NotificationInfo ni) {
		// Valid means non-null with a non-empty title.
		if (ni != null && ni.title != null && ni.title.length() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Delete's item if necessary
	 * 
	 * @param position
	 */
	public void removeItem(int position) {
		// The position must be within items, or ArrayList throws. The item's content is unloaded
		// before it leaves the list.
		NotificationInfo ni = this.items.get(position);
		if (ni.contentItem != null) {
			ni.contentItem.onUnload();
		}
		ni = items.remove(position);
		if (ni == null) {
			Logger.debug(logTag + ".removeItem(pos) pos=" + position + ", nothing removed");
		} else {
			Logger.debug(logTag + ".removeItem(pos) pos=" + position + ", ni=" + ni.toString());
		}
		refreshView();
	}

	/**
	 * Delete's item if necessary
	 * 
	 * @param ni
	 */
	public void removeItem(NotificationInfo ni) {
		if (ni == null)
			return;
		Logger.verbose(logTag + ".removeItem Called. ni=" + ni.toString());
		NotificationInfo item = null;
		// Keeps the last equal match, as decided by NotificationInfo.equals, and removes only that
		// one per call. Assumes items has already been created.
		for (NotificationInfo info : items) {
			if (ni.equals(info)) {
				item = info;
			}
		}
		if (item != null) {
			if (item.contentItem != null) {
				item.contentItem.onUnload();
			}
			boolean removed = items.remove(item);
			Logger.verbose(logTag + ".removeItem(ni) removed=" + removed + ", ni=" + item.toString());
			refreshView();
		} else {
			Logger.verbose(logTag + ".removeItem(ni) nothing removed");
		}
	}

	void removeNotification(StatusBarNotification sbn) {
		// Parses the removed notification into a NotificationInfo only to find and remove the
		// equal item.
		NotificationInfo ni = NotificationParser.parse(sbn);
		this.removeItem(ni);
	}

	/**
	 * Expand a collapsed item or collapse an expanded one
	 * 
	 * @param position
	 */
	public void toggleItemView(int position) {
		// Acts only when the local item at this position equals the adapter's, and otherwise just
		// logs a warning. State 0 becomes 1 only when the adapter reports the row expanded; state
		// 1 always becomes 0; any other value is left as is.
		NotificationInfo adapterNi = (NotificationInfo) this.adapter.getItem(position);
		NotificationInfo ni = items.get(position);
		if (ni.equals(adapterNi)) {
			switch (ni.viewState) {
			case 0: // Expand item
				if (adapter.isItemExpanded(position)) {
					ni.viewState = 1;
					refreshView();
					Analytics.incrementMetric(Analytics.METRIC_NOTIFICATION_EXPAND);
				}
				break;
			case 1: // Collapse item
				ni.viewState = 0;
				refreshView();
				break;
			}
		} else {
			Logger.warn(logTag + ".toggleItemView local does not match adapter");
		}
	}

	private void refreshView() {
		// Update the list on the UI thread
		ListRefreshTask uiRunnable = new ListRefreshTask(this);
		hostActivity.runOnUiThread(uiRunnable);
	}

}
