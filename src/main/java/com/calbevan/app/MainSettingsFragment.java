package com.calbevan.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.calbevan.analytics.Flavor;
import com.calbevan.analytics.KeyguardUtils;
import com.calbevan.analytics.NotificationListenerUtils;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.widget.R;

/**
 * Main settings fragment.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MainSettingsFragment extends PreferenceFragment
{
    /**
     * Package-private so LockscreenToggleListener can compare a changed preference against it by
     * identity.
     */
    CheckBoxPreference lockscreenPref;
    private Preference notificationAccessPref;
    private PreferenceCategory lockscreenCategory;
    private Preference systemLockPref;

    /**
     * Prefix for the log lines written by LockscreenToggleListener.
     */
    final String tag = getClass().getSimpleName();

    private Preference.OnPreferenceChangeListener lockscreenChangeListener = new LockscreenToggleListener(this);
    private Preference.OnPreferenceClickListener notificationAccessListener = new NotificationAccessClickListener(this);
    private Preference.OnPreferenceClickListener translateListener = new TranslateClickListener(this);
    private Preference.OnPreferenceClickListener aboutListener = new AboutClickListener(this);
    private Preference.OnPreferenceClickListener systemLockListener = new SystemLockClickListener(this);
    private Preference.OnPreferenceClickListener feedbackListener = new FeedbackClickListener(this);

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // Must run before addPreferencesFromResource, so the preferences read and write the
        // APPKEY_PREFS file instead of the default one.
        getPreferenceManager().setSharedPreferencesName("APPKEY_PREFS");
        addPreferencesFromResource(R.xml.pref_appkey);

        // get an object reference for each of the preferences we need to modify
        lockscreenPref = (CheckBoxPreference)findPreference(getActivity().getString(R.string.PREFKEY_LOCKSCREEN_ENABLED));
        lockscreenPref.setOnPreferenceChangeListener(lockscreenChangeListener);

        notificationAccessPref = findPreference(getActivity().getString(R.string.PREFKEY_NOTIFICATION_ACCESS_ENABLED));
        notificationAccessPref.setOnPreferenceClickListener(notificationAccessListener);

        Preference translate = findPreference(getActivity().getString(R.string.PREFKEY_TRANSLATE));

        // Only the default flavor keeps the translate entry. For the others it is removed from the
        // screen keyed by PREFKEY_SCREEN.
        if(Flavor.getFlavorValue() == Flavor.defaultValue) {
            translate.setOnPreferenceClickListener(translateListener);
        }
        else {
            // only the default flavor offers translation; remove it otherwise
            PreferenceScreen pf = (PreferenceScreen) findPreference(ResourceUtils.getResourceString(R.string.PREFKEY_SCREEN));
            pf.removePreference(translate);
        }

        Preference aboutPref = findPreference(getActivity().getString(R.string.PREFKEY_ABOUT));
        aboutPref.setOnPreferenceClickListener(aboutListener);

        // wire up the feedback link, which pops up an email chooser for the user
        Preference feedbackPref = findPreference(ResourceUtils.getResourceString(R.string.PREFKEY_FEEDBACK));
        feedbackPref.setOnPreferenceClickListener(feedbackListener);

        // wire up the 'double lock' pref
        lockscreenCategory = (PreferenceCategory)findPreference(getActivity().getString(R.string.PREFKEY_CATEGORY_LOCKSCREEN));
        systemLockPref = findPreference(getActivity().getString(R.string.PREFKEY_SYSTEM_LOCK));
        // by default remove it; we will re-enable it later if certain conditions are met
        lockscreenCategory.removePreference(systemLockPref);

        // if the device does not have a vibrator, disable the shortcut vibrator checkbox
        Activity activity = getActivity();
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // When the vibrator service is null, the preference stays enabled. Only a device that
        // reports no vibrator gets it disabled.
        if(v != null && !v.hasVibrator()) {
            // disable the shortcut vibrator preference
            CheckBoxPreference pref = (CheckBoxPreference)findPreference(activity.getString(R.string.PREFKEY_SHORTCUT_VIBRATOR));
            // set the summary text to not available
            pref.setSummary(activity.getString(R.string.not_available));
            // Clearing the off-summary lets the "not available" summary show while the box is
            // unchecked.
            pref.setSummaryOff(null);
            pref.setChecked(false);
            pref.setEnabled(false);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // set the notification access summary every time we come back to the preferences (user may have returned from toggling it)
        if(NotificationListenerUtils.isNotificationListenerEnabled()) {
            notificationAccessPref.setEnabled(false);
            notificationAccessPref.setSummary("Enabled");
        }
        else {
            notificationAccessPref.setEnabled(true);
            notificationAccessPref.setSummary("Disabled. Click, then check the Keyhub box.");
        }

        // show the 'double lock prevention' preference only if the device is known to have a double lock problem
        if(KeyguardUtils.isDoubleKeyguardProblem()) {
            // The click listener is attached only when the preference is shown.
            lockscreenCategory.addPreference(systemLockPref);
            systemLockPref.setOnPreferenceClickListener(systemLockListener);
        }
    }


}
