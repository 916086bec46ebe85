/*
 * Hands the ads JSON from AdsRequester to WidgetUpdaterService.updateWidgetsFromJson on a new
 * thread, so image downloads and the possible out-of-box wait run off the callback's thread.
 */
package com.calbevan.widget;

import com.calbevan.platform.AdsCallback;

import org.json.JSONObject;

class UpdateCallback implements AdsCallback {

    final WidgetUpdaterService service;

    UpdateCallback(WidgetUpdaterService service) {
        this.service= service;
    }

    @Override
    public void onAdsReceived(final JSONObject object) {
        Thread t = new Thread(new Runnable(){
            public void run() {
                service.updateWidgetsFromJson(object);
            }
        });
        t.start();
    }

}
