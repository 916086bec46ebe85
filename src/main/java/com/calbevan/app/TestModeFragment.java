package com.calbevan.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.calbevan.analytics.ResourceUtils;
import com.calbevan.widget.R;

/**
 * Test mode settings fragment
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TestModeFragment extends PreferenceFragment
{
    /**
     * The listeners are created once at field initialization and reused for the fragment's
     * lifetime.
     */
    private Preference.OnPreferenceChangeListener adResetChangeListener = new AdResetChangeListener(this);
    private Preference.OnPreferenceClickListener metricResetClickListener = new MetricResetClickListener(this);
    private Preference.OnPreferenceChangeListener platformChangeListener = new PlatformChangeListener(this);
    private Preference.OnPreferenceClickListener dumpClickListener = new DumpClickListener(this);

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        // Uses the same APPKEY_PREFS file as the main settings. It must be set before the XML is
        // loaded, or values go to the default file.
        getPreferenceManager().setSharedPreferencesName("APPKEY_PREFS");
        addPreferencesFromResource(R.xml.pref_test_mode);

        // reset the metric timestamp
        findPreference(getActivity().getString(R.string.PREFKEY_TEST_RESET_ANALYTICS_UPLOAD_TIMESTAMP)).setOnPreferenceClickListener(metricResetClickListener);

        // dump some device info, and the prefs, and let the user send to themselves
        findPreference(ResourceUtils.getResourceString(R.string.PREFKEY_TEST_DUMP)).setOnPreferenceClickListener(dumpClickListener);

        // when the 'ad frequency override' pref changes, reset the next ad timestamp
        Preference p = findPreference(ResourceUtils.getResourceString(R.string.PREFKEY_AD_FREQUENCY_OVERRIDE));
        // The new value is saved because the listener always returns true.
        p.setOnPreferenceChangeListener(adResetChangeListener);

        // set the configuration for which platform server we'll use (production vs test)
        p = (CheckBoxPreference) findPreference(getString(R.string.PREFKEY_USE_TEST_PLATFORM));
        // The cast requires this key to be a CheckBoxPreference, because the listener casts
        // newValue to Boolean.
        p.setOnPreferenceChangeListener(platformChangeListener);
    }



}
