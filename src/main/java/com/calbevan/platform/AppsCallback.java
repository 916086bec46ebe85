package com.calbevan.platform;

import com.calbevan.app.AppInfo;

import java.util.ArrayList;

/**
 * Callback for when AppKey platform returns a response with a list of apps
 */
public interface AppsCallback {
    /**
     * results may be null, or an empty list when no app passes validation.
     */
    void onAppsReceived(ArrayList<AppInfo> results);

}
