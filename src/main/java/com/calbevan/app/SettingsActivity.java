/*
 * Hosts MainSettingsFragment under a toolbar action bar with an up arrow, and sends a screen view
 * each time the activity starts. Pressing the up arrow navigates back to the parent activity. The
 * layout and frame are shared with TestModeSettingsActivity.
 */
package com.calbevan.app;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Utils;
import com.calbevan.widget.R;

/**
 * Displays the settings screen.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsActivity extends android.support.v7.app.AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_settings_toolbar);
        // The toolbar must be set as the support action bar before getSupportActionBar can return
        // it for the up-arrow setup below.
        setSupportActionBar(toolbar);
        Utils.applyStatusBarColor(getWindow(), getResources().getColor(R.color.appkey_green));

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // With replace, a fragment the system restores after recreation is swapped for a new one
        // rather than covered by a second copy.
        getFragmentManager().beginTransaction().replace(R.id.activity_settings_frame,
                new MainSettingsFragment()).commit();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Analytics.sendScreenView("SettingsActivity");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        boolean result = false;

        switch (id)
        {
            case android.R.id.home: {
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            }
        }

        // Only the home item is handled here; every other item falls through to the superclass.
        if(!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
