/*
 * Answers cross-process queries on whether the app key is enabled for a caller, as the concrete
 * handler behind AppKeyServiceStub. Both overloads return true when the service wants the
 * lockscreen or the lockscreen is unsupported. On true they record the appId in the service's
 * usage tracker and queue a usage upload. Every answer is logged and sent as an unlock or lock
 * analytics event.
 */
package com.calbevan.widget;

import com.calbevan.analytics.Analytics;
import com.calbevan.analytics.Logger;

class AppKeyBinder extends AppKeyServiceStub {

    final AppKeyService service;

    AppKeyBinder(AppKeyService service) {
        super();
        this.service = service;
    }

    @Override
    public boolean appkeyEnabled(String appId) {
        boolean ret=true;
        if(service.shouldRunLockscreen() || !AppKey.isLockscreenSupported()) {
            service.usageTracker.append(appId);
            service.queueUsageUpload(true);
            Logger.debug(service.logTag + ".appkeyEnabled returning true to AppId " + appId + ", enabled=" + service.shouldRunLockscreen() + ", supported="+ AppKey.isLockscreenSupported());
            Analytics.sendEventWithLabel("unlocker", "unlock", appId);
        } else {
            Logger.debug(service.logTag + ".appkeyEnabled returning false to AppId " + appId + ", enabled=" + service.shouldRunLockscreen() + ", supported="+ AppKey.isLockscreenSupported());
            Analytics.sendEventWithLabel("unlocker", "lock", appId);
            ret=false;
        }
        return ret;
    }

    @Override
    public boolean appkeyEnabled(String appId, String packageName) {
        boolean ret=true;
        // The two-argument form also requires the caller-supplied package name to equal this app's
        // own package; any other package gets false even when the lockscreen condition holds.
        if((packageName.equals(AppKey.getAppContext().getPackageName())) &&
                (service.shouldRunLockscreen() || !AppKey.isLockscreenSupported())) {
            service.usageTracker.append(appId);
            service.queueUsageUpload(true);
            Logger.debug(service.logTag + ".appkeyEnabled returning true to AppId " + appId + ", enabled=" + service.shouldRunLockscreen() + ", supported="+ AppKey.isLockscreenSupported());
            Analytics.sendEventWithLabel("unlocker", "unlock", appId);
        } else {
            Logger.debug(service.logTag + ".appkeyEnabled returning false to AppId " + appId + ", enabled=" + service.shouldRunLockscreen() + ", supported="+ AppKey.isLockscreenSupported());
            Analytics.sendEventWithLabel("unlocker", "lock" , appId);
            ret=false;
        }
        return ret;
    }
}
