/*
 * Collects a plain-text report of notification access, lockscreen and service state, device and
 * build details, install referrer, next ad time and all stored preferences. It then opens an email
 * chooser with that report as the body. It runs on the background thread that DumpClickListener
 * starts. It reaches the test mode fragment through owner.owner to get an activity for the
 * referrer lookup and to start the chooser.
 */
package com.calbevan.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.calbevan.analytics.DeviceInfo;
import com.calbevan.analytics.Flavor;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.NotificationListenerUtils;
import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.Utils;
import com.calbevan.locker.MyNotificationListenerService;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.AppKeyService;

/**
 * Builds a state dump and opens an email chooser with it
 */
class StateDumpRunnable implements Runnable
{
    final DumpClickListener owner;

    StateDumpRunnable(DumpClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // Any exception from collecting values or launching the chooser is logged and swallowed,
        // so the background thread ends without an uncaught exception taking down the app.
        try {
            String body = "\nPlease preface this email with a description of the odd thing you just experienced\n\n\n";

            body += "isNotificationAccessGranted=" + NotificationListenerUtils.isNotificationListenerEnabled() + "\n";

            // NotificationListenerService exists only from API 18, so the listener's pending-start
            // flag is read only on those releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                body += "mWaitingToStartAKService=" + MyNotificationListenerService.startPending + "\n";
            }

            body += "isLockscreenEnabled=" + AppKey.isLockscreenEnabled() + "\n";
            body += "isServiceRunning=" + AppKeyService.isServiceRunning() + "\n";
            body += "device_id=" + DeviceInfo.getDeviceId() + "\n";
            body += "version=" + Utils.getWidgetVersion() + "\n";
            body += "flavor=" + Flavor.getFlavor() + "\n";
            body += "android_version=" + Build.VERSION.SDK_INT + "\n";
            body += "density=" + DeviceInfo.getDensityBucket() + "\n";
            body += "device=" + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + "\n";
            body += "referrer=" + Utils.getInstallReferrer(owner.owner.getActivity()) + "\n";
            body += "next lockscreen ad=" + Utils.formatTime(AppKey.getNextAdTimestamp()) + "\n";
            body += "\n\nprefs=" + PrefsStore.dumpAll() + "\n\n";

            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","dev@mail.example", null));

            intent.putExtra(Intent.EXTRA_SUBJECT, "Keyhub dump");
            intent.putExtra(Intent.EXTRA_TEXT, body);
            owner.owner.startActivity(Intent.createChooser(intent, "Send email..."));
        }
        catch(Exception e) {
            Logger.error("Exception when dumping state (TestModeSettings)", e);
        }
    }
}
