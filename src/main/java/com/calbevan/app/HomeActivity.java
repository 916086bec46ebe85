package com.calbevan.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.analytics.Utils;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;
import com.calbevan.widget.R;

/**
 * Displays the free apps fragment.
 */
public class HomeActivity extends android.support.v7.app.AppCompatActivity
{
    /**
     * Used both as the analytics screen name and as the prefix of this activity's debug log lines.
     */
    private final String tag = ResourceUtils.getResourceString(R.string.class_HomeActivity);
    private boolean fromSdk = false;

    /**
     * The running instance can be reused, so extras from a new intent are handled here too.
     * getIntent() still returns the first intent.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Extras are read before the isFinishing() check, so they are stored even when no layout
        // is built.
        handleIntent(getIntent());

        // If the activity is already finishing during creation, the layout, the fragment and the
        // service start are all skipped.
        if(!isFinishing()) {
            setContentView(R.layout.activity_home);
            Toolbar toolbar = (Toolbar) findViewById(R.id.activity_home_toolbar);
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            Utils.applyStatusBarColor(getWindow(), getResources().getColor(R.color.appkey_green));

            // Only on a fresh start. When saved state exists, a second FreeAppsFragment is not
            // created.
            if(savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.activity_home_list, new FreeAppsFragment()).commit();
            }

            // start the service (in case it isn't running)
            Intent serviceIntent = new Intent(this, AppKeyService.class);
            // Starting a service that is already running does not create a second instance.
            startService(serviceIntent);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // send a screen view
        Analytics.sendScreenView(tag);

        // The flag is set even when the lockscreen is unsupported, so the guide is never shown
        // automatically later. onStart runs on every return to the screen, and the flag keeps the
        // guide to a single showing.
        if(!PrefsStore.getBoolean("APP_HAS_BEEN_OPENED", false)) {
            // this is the first time the activity is being started. start the lockscreen tutorial
            if(AppKey.isLockscreenSupported()) {
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
            }
            PrefsStore.putBoolean("APP_HAS_BEEN_OPENED", true);
        }
    }

    @Override
    protected void onStop()
    {
        Logger.debug(tag + ".onStop Called");

        AppKey.trimImageLoaderCache();

        super.onStop();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        Logger.debug(tag + ".onTrimMemory Called");

        // Memory pressure frees the image cache, the same as onStop does.
        AppKey.trimImageLoaderCache();
    }

    /**
     * Looks for any special extras in the intent that started this activity
     */
    private void handleIntent(Intent intent) {

        // save off the caller id, if there is one
        String callerId = intent.getStringExtra("CALLERID");

        // fromSdk is only ever set to true. A later intent without the "SDK" caller id leaves it
        // true.
        if(callerId != null && callerId.equals("SDK")) {
            fromSdk = true;
        }

        // save off the last benefit that has been received
        String benefit = intent.getStringExtra("BENEFIT");

        // A missing extra keeps the previously stored benefit.
        if(benefit != null) {
           PrefsStore.putString("LAST_BENEFIT_RECEIVED", benefit);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false keeps the menu from being displayed. It becomes true only if some item
        // stays visible.
        boolean showMenu = false;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_home, menu);

        // help and settings are only shown if the lockscreen is supported on this device
        if(AppKey.isLockscreenSupported()) {
            Logger.debug(tag + ".onCreateOptionsMenu Lockscreen supported, showing default menu");
            showMenu = true;
        }
        else {
            Logger.debug(tag + ".onCreateOptionsMenu Lockscreen NOT supported, not showing help or settings");
            menu.findItem(R.id.home_activity2_action_help).setVisible(false);
            menu.findItem(R.id.home_activity2_action_settings).setVisible(false);
        }

        if(AppKey.isTestMode()) {
            Logger.debug(tag + ".onCreateOptionsMenu Showing test menu item");
            MenuItem testItem = menu.findItem(R.id.home_activity2_action_test);
            // only show the menu item if test mode is active
            testItem.setVisible(true);
            // must be enabled as well
            testItem.setEnabled(true);
            showMenu = true;
        }

        return showMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.home_activity2_action_help:
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                break;
            case R.id.home_activity2_action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.home_activity2_action_test:
                startActivity(new Intent(this, TestModeSettingsActivity.class));
                break;
            default:
                break;
        }

        // Handled items still fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    public boolean isFromSdk()
    {
        return fromSdk;
    }
}
