package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the analytics campaign receiver; no analytics service is reached: it logs the
 * install referrer it is handed.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only logs here; the Analytics receiver records the referrer for campaign tracking.
        Log.i("CampaignTrackingReceiver", "campaign referrer=" + intent.getStringExtra("referrer"));
    }
}
