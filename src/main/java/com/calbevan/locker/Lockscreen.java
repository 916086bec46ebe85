/*
 * Full-screen lock activity shown over the keyguard, with a GlowPad unlock widget, a date line and
 * a notification list fragment. onCreate reads the navbar mode preference, applies window flags
 * and the layout, and finishes early if the screen has only just gone off. onStart stamps
 * AppKey.lockscreenStartTime, reloads the shortcut targets into the GlowPad and applies system UI
 * flags. The static created and started flags and lastUserActivityTime track the lifecycle;
 * touchActivityTime runs in each lifecycle step and from UiVisibilityListener. Wallpaper dimming
 * arrives through onToggled, which may run off the main thread.
 */
package com.calbevan.locker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.KeyguardUtils;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.Utils;
import com.calbevan.locker.shortcuts.ShortcutHelper;
import com.calbevan.locker.shortcuts.ShortcutInfo;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;
import com.libs.GlowPadBackport.GlowPadView;
import com.libs.GlowPadBackport.TargetDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Lockscreen extends FragmentActivity implements BooleanListener
{
	private final String tag = "Lockscreen";

	/**
	 * created is true from onCreate to onDestroy and started from onStart to onStop. Because both
	 * are static, they reflect whichever instance last ran those callbacks.
	 */
	public static boolean created, started;
	/**
	 * Wall-clock milliseconds of the last lifecycle callback or system UI change; 0 until the
	 * first one.
	 */
	public static long lastUserActivityTime = 0;

	/**
	 * Set to this in onCreate; updateWallpaper uses it to post work to the UI thread.
	 */
	Activity self;
	private TextView dateView, lagView;
 	View wallpaperDimmer;
	ImageView wallpaperView;
	GlowPadView unlockWidget;
	/**
	 * Filled in setupGlowPad. The description builders index into it and assume it is non-null.
	 */
	ArrayList<TargetDrawable> targetDrawables = null;
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug("Lockscreen.onNewIntent Called. intent=" + Logger.describeIntent(intent));
		super.onNewIntent(intent);
	}

	/**
	 * Read in onCreate before setWindowFlags and setSystemUiFlags, which compare it with the
	 * NAVBAR_* strings.
	 */
	private String navbarMode = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Lockscreen.created = true;
		super.onCreate(savedInstanceState);
		
		final long now = (new Date()).getTime();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if(Logger.isLoggingEnabled())
		{
			long timeSinceLastScreenOn = now - AppKey.screenOnTime;
			long timeSinceLastScreenOff = now - AppKey.screenOffTime;
			String msg = "Lockscreen.onCreate Called. pm.isScreenOn=" + pm.isScreenOn();
			// only report intervals shorter than one day
			if(timeSinceLastScreenOff < DateUtils.DAY_IN_MILLIS)
				msg += ", sinceScreenOff=" + timeSinceLastScreenOff + "ms";
			if(timeSinceLastScreenOn < DateUtils.DAY_IN_MILLIS)
				msg += ", sinceScreenOn=" + timeSinceLastScreenOn + "ms";
			
			Logger.info(msg);
				
		}
		
		// Example: screen turned off 2000 ms ago and the last start was 60000 ms ago, so the
		// activity finishes. If the last start was only 3000 ms ago, it stays.
		if(pm.isScreenOn())
		{

			// Bails out when screenOffTime is under 5 s old and the last onStart, which stamps
			// lockscreenStartTime, was over 5 s ago. finish() does not return, so the rest of onCreate
			// still runs.
			if(now - AppKey.screenOffTime < 5000 && now - AppKey.lockscreenStartTime > 5000)
			{
				Logger.info("Screen off for only " + (now- AppKey.screenOffTime) + "ms, aborting lockscreen load");
				this.finish();
			}
		}
		

		// Tablets follow the user's rotation setting; phones stay in portrait.
		if (DeviceInfo.isTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		} else {//phone
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		navbarMode = PrefsStore.getString(getString(R.string.PREFKEY_NAVBAR_MODE),getString(R.string.PREFKEYDEFAULT_NAVBAR_MODE));

		// Must run after navbarMode is read and before setContentView, because
		// Window.requestFeature throws once content has been set.
		setWindowFlags();
		
		setContentView( R.layout.activity_lockscreen);

		this.self = this;

		wallpaperView = (ImageView) findViewById( R.id.lockscreenWallpaper );
		wallpaperDimmer = findViewById( R.id.lockscreenWallpaper_dimmer );
		unlockWidget = (GlowPadView)findViewById( R.id.unlock_widget );
		unlockWidget.setOnTriggerListener( glowPadListener );
		dateView = (TextView)findViewById( R.id.date );
		lagView = (TextView)findViewById ( R.id.lockscreen_lag );
		Analytics.sendScreenView("Lockscreen");
		Analytics.incrementMetric(Analytics.METRIC_LOCKSCREEN_LOADS);
	}

	@Override
	protected void onStart() {
		Lockscreen.started = true;
		// Stamped here so the abort check in a later onCreate can compare against this start.
		AppKey.lockscreenStartTime = (new Date()).getTime();
		super.onStart();
		touchActivityTime();
		if(Logger.isLoggingEnabled())
		{
			Window window = this.getWindow();
			Logger.debug("Lockscreen.onStart Window.getAttributes = " + Logger.describeWindowParams(window.getAttributes()));
		}
		
		this.getWindow().setWindowAnimations(0);


		// Targets are reloaded on every start, so shortcut changes appear the next time the
		// activity becomes visible.
		setupGlowPad();

		setSystemUiFlags();


		// The fragment is created and committed once per activity instance; later starts reuse it.
		if (this.notificationFragment == null) {
			Logger.debug("Lockscreen.onResume Adding notification fragment");
			this.notificationFragment = new NotificationListFragment();

			this.getSupportFragmentManager().beginTransaction().replace(R.id.layout_notification_list_frame, this.notificationFragment).commit();
		}
	}

	private NotificationListFragment notificationFragment = null;

	@Override
	protected void onResume() {
		super.onResume();
		touchActivityTime();

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		if(Logger.isLoggingEnabled())
		{
			long now = (new Date()).getTime();
			long lag=now-AppKey.screenOnTime;
			// The lag label appears only for 0 to 5000 ms after screenOnTime, when that is
			// later than screenOffTime and the screen is on.
			if(lag > 0 && lag < 5000 && AppKey.screenOnTime > AppKey.screenOffTime && pm.isScreenOn()) {
				Logger.debug("Lockscreen.onResume Called " + (lag) + "ms after ACTION_SCREEN_ON. isScreenOn=" + pm.isScreenOn());
				lagView.setText(lag + "ms lag");
				lagView.setVisibility(View.VISIBLE);
			}
			else 
				Logger.debug("Lockscreen.onResume Called");
		}//end if logging enabled

		long now = (new Date()).getTime();
		// Produces the abbreviated weekday, full month name and day of month, upper-cased in the
		// default locale and recomputed on every resume.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMMM d");

		dateView.setText(simpleDateFormat.format(now).toUpperCase());
	}

	@Override
	protected void onPause() {
		Logger.debug("Lockscreen.onPause Called");
		super.onPause();
		touchActivityTime();
	}

	@Override
	protected void onStop() {
		Lockscreen.started = false;

		Logger.debug("Lockscreen.onStop Called");
		super.onStop();
		touchActivityTime();

		if(AppKey.isTestMode())
		{
			// Hides the lag label that onResume may have shown.
			lagView.setVisibility(View.GONE);
			Logger.debug("Mem stats: " + Utils.getMemoryStats());
		}


		
	}

	@Override
	protected void onDestroy() {
		Lockscreen.created = false;

		Logger.debug("Lockscreen.onDestroy Called");

		super.onDestroy();
	}

	/**
	 * Package-private so UiVisibilityListener can also stamp the time.
	 */
	final void touchActivityTime() {
		Lockscreen.lastUserActivityTime = (new Date()).getTime();
	}

	private void setupGlowPad()
	{
		this.targetDrawables = ShortcutHelper.getShortcutTargets();

		this.unlockWidget.setTargetResources(targetDrawables);
		this.unlockWidget.setTargetDescriptions(getTargetDescriptions());
		this.unlockWidget.setDirectionDescriptions(getDirectionDescriptions());

		
		// Vibrates for 20 ms when the shortcut vibrator preference is on (its default comes from
		// resources); a duration of 0 turns vibration off.
		if(PrefsStore.getBoolean(getString(R.string.PREFKEY_SHORTCUT_VIBRATOR), getResources().getBoolean(R.bool.PREFKEYDEFAULT_SHORTCUT_VIBRATOR)))
			this.unlockWidget.setVibrationDuration(20);
		else
			this.unlockWidget.setVibrationDuration(0);
		


		// Called after the targets and descriptions are set.
		this.unlockWidget.reset(false);
	}

	private ArrayList<String> getTargetDescriptions() {
		ArrayList<String> descriptions = new ArrayList<String>(targetDrawables.size());

		// Builds one entry per target at the same index. A null drawable, or one without a
		// ShortcutInfo tag, gives a null description; no targets give an empty list.
		for (int i = 0; i <= targetDrawables.size() - 1; i++) {
			String s = null;

			TargetDrawable drawable = targetDrawables.get(i);
			if(drawable != null)
			{
				ShortcutInfo si = (ShortcutInfo) drawable.getTag();
				if(si != null)
				{
					s = si.label;
				}
			}
			descriptions.add(s);
		}
		return descriptions;
	}

	private ArrayList<String> getDirectionDescriptions() {
		ArrayList<String> descriptions = new ArrayList<String>(targetDrawables.size());
		for (int i = 0; i <= targetDrawables.size() - 1; i++) {
			String s = null;

			// Only index 0 gets text; for example, four targets give [text, null, null, null].
			if (i == 0)
				s = "Swipe to select function";

			descriptions.add(s);
		}
		return descriptions;
	}
	
	@Override
	public void onToggled(boolean dimmed) {
		updateWallpaper(dimmed);
	}

	private void updateWallpaper(boolean dimmed) {

		Logger.debug("Lockscreen.updateWallpaper called. dimmed=" + dimmed);

		// Views may be changed only on the main thread, so calls from other threads post a
		// VisibilityRunnable instead.
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (dimmed)
				wallpaperDimmer.setVisibility(View.VISIBLE);
			else
				wallpaperDimmer.setVisibility(View.GONE);
		} else {
			VisibilityRunnable vb = new VisibilityRunnable(this, dimmed);
			this.self.runOnUiThread(vb);
		}

        // The wallpaper load starts on every call, whichever thread made it.
        WallpaperLoadTask task = new WallpaperLoadTask(this);
        task.execute();
	}

	private void setWindowFlags() {

		Logger.verbose("Lockscreen.setWindowFlags Called. pre attributes=" + Logger.describeWindowParams(this.getWindow().getAttributes()));
		KeyguardUtils.startKeyguardWatcher();


		Window window = this.getWindow();
		window.setWindowAnimations(0);
		// Together with SHOW_WHEN_LOCKED, this lets the window appear above the keyguard and
		// dismiss a non-secure one.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Translucent navigation needs KitKat; on older versions this mode adds no navbar flag
		// here.
		if (this.navbarMode.equals(getString( R.string.NAVBAR_TRANSLUCENT))) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
		Logger.debug("Lockscreen.setWindowFlags Called. post attributes=" + Logger.describeWindowParams(this.getWindow().getAttributes()));

	}

	View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new UiVisibilityListener(this);

	/**
	 * Package-private so UiVisibilityListener can reapply the flags. Immersive mode needs KitKat
	 * and low profile needs ICS; any other mode adds nothing here.
	 */
	final void setSystemUiFlags() {

		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener( uiVisibilityListener);
		int flags = decorView.getSystemUiVisibility();

		Logger.verbose("Lockscreen.setSystemUiVisibilityFlags decorView pre=" + String.valueOf(flags) + " " + Logger.describeSystemUiFlags(flags));
		
		if (navbarMode.equals(getString(R.string.NAVBAR_IMMERSIVE))) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				applySystemUiFlag(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				
				applySystemUiFlag(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

			}
		} else if (navbarMode.equals(getString( R.string.NAVBAR_LOW_PROFILE))) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				applySystemUiFlag(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}

		Logger.debug("Lockscreen.setSystemUiVisibilityFlags decorView post=" + String.valueOf(flags) + " " + Logger.describeSystemUiFlags(flags));
	}

	// sets the given flags on the decor view unless all of them are already set
	private void applySystemUiFlag(int flag) {
		View decorView = getWindow().getDecorView();
		// Re-read on each call, so the second call in setSystemUiFlags sees the bit the first call
		// set.
		int flags = decorView.getSystemUiVisibility();

		if ((flags & flag) != flag)
			decorView.setSystemUiVisibility(flags ^ flag);
	}

    /**
     * Created with this activity at construction, so it is ready when onCreate registers it.
     */
    GlowPadView.OnTriggerListener glowPadListener = new LockscreenTriggerListener(this);
}
