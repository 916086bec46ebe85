/*
 * Builds a scrollable debug screen that shows the properties of one posted status bar
 * notification. onCreate takes the notification from NotificationListAdapter's static
 * selectedNotification field. It then stacks three colored sections: the StatusBarNotification
 * accessors, the Notification object's public fields and a few of its methods, and a fixed list of
 * extras Bundle keys. Each section is a vertical LinearLayout of header and value rows separated
 * by one-pixel dividers, built by small factory helpers such as createTextView, createArrayView
 * and createRemoteViewsView. Entries that need a newer platform level than the device has show
 * only their header, and null values show as "null" text or an empty row.
 */
package com.calbevan.locker.notifications;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbevan.analytics.Utils;
import com.calbevan.locker.NotificationListAdapter;
import com.calbevan.widget.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The class-level target of API 18 matches StatusBarNotification; entries from later levels are
 * guarded one by one with Build.VERSION.SDK_INT checks at runtime.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationDumpActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads the notification from a static field on NotificationListAdapter. The field is unset when
    // the activity is restored after the process died, and then there is nothing to show.
    StatusBarNotification sbn = NotificationListAdapter.selectedNotification;
    // Returning right after finish() keeps the build methods below from running with no
    // notification to read.
    if (sbn == null) {
      finish();
      return;
    }
    // A ScrollView takes only one direct child, so the three sections go into a single vertical
    // LinearLayout that is placed inside it.
    ScrollView parentLayout = new ScrollView(this);
    // These MATCH_PARENT params are applied to the ScrollView only when it is handed to
    // setContentView at the end of onCreate.
    FrameLayout.LayoutParams parentLayoutParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    parentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    // Add status bar notification object view
    layout.addView(buildStatusBarNotificationView(sbn));
    // Add notification object view
    layout.addView(buildObjectFieldsView(sbn));
    // Add notification extras view
    layout.addView(buildExtrasView(sbn));
    setContentView(parentLayout, parentLayoutParams);
  }

  /**
   * Lists a fixed set of Notification.EXTRA_* keys from notification.extras. Each key becomes a
   * size-15 header, a size-12 value and a divider. The number in parentheses in a header is the
   * API level the key belongs to.
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private View buildExtrasView(StatusBarNotification sbn) {
    // main container view
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.setLayoutParams(containerLayoutParams);
    // Each section gets its own background color so the three dumps are easy to tell apart when
    // scrolling.
    layout.setBackgroundColor(Color.rgb(221, 242, 161));
    // container header
    TextView textView = createTextView("Notification extras (API 19)", 30);
    textView.setBackgroundColor(Color.WHITE);
    layout.addView(textView);
    // divider
    layout.addView(createDividerView());

    // extras need API 19
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      // Below KitKat the section holds only its title and this one line giving the device's SDK
      // level.
      textView = createTextView("This device is API " + Build.VERSION.SDK_INT, 12);
      layout.addView(textView);
      layout.addView(createDividerView());
    } else {
      Notification notification = sbn.getNotification();
      if (notification == null) {
        textView = createTextView("Notification is null", 12);
        layout.addView(textView);
        layout.addView(createDividerView());
      } else {
        Bundle extras = notification.extras;
        // A null Bundle gets one explanatory line, so the per-key lookups below can assume extras
        // is non-null.
        if (extras == null) {
          textView = createTextView("extras is null", 12);
          layout.addView(textView);
          layout.addView(createDividerView());
        } else {
          // For CHARSEQUENCE keys, getExtraAsString shows "undefined" when the key is missing,
          // because the null result throws inside its try. INT and BOOLEAN keys instead fall back
          // to Bundle's defaults of 0 and false.
          textView = createTextView("EXTRA_BACKGROUND_IMAGE_URI (21)", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_BACKGROUND_IMAGE_URI, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_BIG_TEXT (21)", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_BIG_TEXT, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_COMPACT_ACTIONS (21)", 15);
          layout.addView(textView);
          // Arrays.toString prints "null" for a missing int array, so this row needs no separate
          // null check.
          textView = createTextView(Arrays.toString(extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS)), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_INFO_TEXT", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_INFO_TEXT, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_LARGE_ICON", 15);
          layout.addView(textView);
          // createExtraBitmapView shows "null bitmap" both when the key is absent and when its
          // value is not a Bitmap.
          View view = createExtraBitmapView(Notification.EXTRA_LARGE_ICON, extras);
          layout.addView(view);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_LARGE_ICON_BIG", 15);
          layout.addView(textView);
          view = createExtraBitmapView(Notification.EXTRA_LARGE_ICON_BIG, extras);
          layout.addView(view);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_MEDIA_SESSION (21)", 15);
          layout.addView(textView);
          // String.valueOf prints "null" when no media session token is stored; otherwise it
          // prints the token's own toString text.
          textView = createTextView(String.valueOf(extras.getParcelable(Notification.EXTRA_MEDIA_SESSION)), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_PEOPLE", 15);
          layout.addView(textView);
          // People entries are joined with a trailing "+", so {"a","b"} shows as "a+b+".
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCEARRAY, Notification.EXTRA_PEOPLE, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_PICTURE", 15);
          layout.addView(textView);
          view = createExtraBitmapView(Notification.EXTRA_PICTURE, extras);
          layout.addView(view);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_PROGRESS", 15);
          layout.addView(textView);
          // A notification without a progress bar shows 0 here rather than "undefined", since
          // getInt returns 0 for a missing key.
          textView = createTextView(getExtraAsString(ExtraType.INT, Notification.EXTRA_PROGRESS, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_PROGRESS_INDETERMINATE", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.BOOLEAN, Notification.EXTRA_PROGRESS_INDETERMINATE, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_PROGRESS_MAX", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.INT, Notification.EXTRA_PROGRESS_MAX, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_SHOW_CHRONOMETER", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.BOOLEAN, Notification.EXTRA_SHOW_CHRONOMETER, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_SHOW_WHEN", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.BOOLEAN, Notification.EXTRA_SHOW_WHEN, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_SMALL_ICON", 15);
          layout.addView(textView);
          try {
            // load the icon from the posting app's resources
            int resource = extras.getInt(Notification.EXTRA_SMALL_ICON, 0);
            // Zero is the fallback given to getInt above, so a missing key takes the "no
            // SMALL_ICON" branch instead of a resource lookup.
            if (resource != 0) {
              String packageName = sbn.getPackageName();
              // The resource id is only meaningful inside the posting app's resource table, so
              // that package's Resources are used. A package that can't be found or an id that
              // doesn't resolve throws into the catch, which shows the message instead of ending
              // the screen.
              Resources resources = getPackageManager().getResourcesForApplication(packageName);
              layout.addView(createDrawableView(resources.getDrawable(resource)));
            } else {
              layout.addView(createTextView("no SMALL_ICON", 12));
            }
          } catch (Exception e) {
            textView = createTextView("Exception Occurred: " + e.getMessage(), 12);
            layout.addView(textView);
          }
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_SUB_TEXT", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_SUB_TEXT, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_SUMMARY_TEXT", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_SUMMARY_TEXT, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_TEMPLATE (21)", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_TEMPLATE, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_TEXT", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_TEXT, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_TEXT_LINES", 15);
          layout.addView(textView);
          // Text lines are drawn as numbered rows by createArrayView instead of one joined string,
          // and a missing array shows as "null".
          view = createArrayView(extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
          layout.addView(view);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_TITLE", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_TITLE, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());

          textView = createTextView("EXTRA_TITLE_BIG", 15);
          layout.addView(textView);
          textView = createTextView(getExtraAsString(ExtraType.CHARSEQUENCE, Notification.EXTRA_TITLE_BIG, extras), 12);
          layout.addView(textView);
          layout.addView(createDividerView());
        }
      }
    }
    return layout;
  }

  /**
   * Dumps the Notification's public fields in alphabetical order, then adds a second white header
   * in the same section for describeContents, getGroup, getSortKey and toString. Fields newer than
   * the device show only their header. audioStreamType is shown only below Lollipop and tickerView
   * only below KitKat Watch.
   */
  private View buildObjectFieldsView(StatusBarNotification sbn) {
    // main container view
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.setLayoutParams(containerLayoutParams);
    layout.setBackgroundColor(Color.rgb(110, 164, 152));

    // container header
    TextView textView = createTextView("Notification object fields", 30);
    textView.setBackgroundColor(Color.WHITE);
    layout.addView(textView);
    layout.addView(createDividerView());

    Notification notification = sbn.getNotification();
    // A null Notification collapses the whole section to one "null" row, so no field below is
    // read.
    if (notification == null) {
      textView = createTextView("null", 12);
      layout.addView(textView);
      layout.addView(createDividerView());
    } else {

      textView = createTextView("Action[] (19)", 15);
      layout.addView(textView);
      // Below KitKat, or with no actions, only the header is shown.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || notification.actions == null) {
        // skip
      } else {
        // The titles array has the same length as actions. A null action leaves its slot null, and
        // createArrayView still numbers that slot but shows it as an empty row.
        CharSequence[] titles = new CharSequence[notification.actions.length];
        for (int i=0; i<notification.actions.length; i++) {
          Notification.Action action = notification.actions[i];
          if (action != null) {
            titles[i] = action.title;
          }
        }
        View view = createArrayView(titles);
        layout.addView(view);
      }
      layout.addView(createDividerView());

      textView = createTextView("audioAttributes (21)", 15);
      layout.addView(textView);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // skip
      } else {
        textView = createTextView(notification.audioAttributes.toString(), 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("audioStreamType (<21)", 15);
      layout.addView(textView);
      // This check is the reverse of the others: the stream type is read only on devices older
      // than Lollipop.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // skip
      } else {
        textView = createIntTextView(notification.audioStreamType, 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("bigContentView (16)", 15);
      layout.addView(textView);
      // The RemoteViews are inflated against this activity so the posting app's custom layout is
      // drawn inline. layout is passed only as the inflation parent, and the result is added to it
      // explicitly on the next line.
      View view = createRemoteViewsView(notification.bigContentView, layout);
      layout.addView(view);
      layout.addView(createDividerView());

      textView = createTextView("category (21)", 15);
      layout.addView(textView);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // skip
      } else {
        textView = createTextView(notification.category, 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("color (21)", 15);
      layout.addView(textView);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // skip
      } else {
        textView = createIntTextView(notification.color, 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("contentIntent", 15);
      layout.addView(textView);
      // Pending intents are not sent; only their toString text is shown, or "null".
      view = createPendingIntentView(notification.contentIntent);
      layout.addView(view);
      layout.addView(createDividerView());

      textView = createTextView("contentView", 15);
      layout.addView(textView);
      view = createRemoteViewsView(notification.contentView, layout);
      layout.addView(view);
      layout.addView(createDividerView());

      textView = createTextView("defaults", 15);
      layout.addView(textView);
      // defaults is shown as the raw bit mask without decoding.
      textView = createIntTextView(notification.defaults, 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("deleteIntent", 15);
      layout.addView(textView);
      view = createPendingIntentView(notification.deleteIntent);
      layout.addView(view);
      layout.addView(createDividerView());

      textView = createTextView("flags", 15);
      layout.addView(textView);
      textView = createIntTextView(notification.flags, 12);
      layout.addView(textView);
      // With no bits set there is nothing to name, so only the raw number is shown.
      if (notification.flags <= 0) {
        // skip
      } else {
        // Each bit that is set adds its constant name in this fixed order. For example,
        // AUTO_CANCEL plus SHOW_LIGHTS prints "[FLAG_AUTO_CANCEL, FLAG_SHOW_LIGHTS]". Bits outside
        // these nine constants are not named. The list starts with capacity 1 and grows as needed.
        ArrayList<String> flagList = new ArrayList<>(1);
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
          flagList.add("FLAG_AUTO_CANCEL");
        }
        if((notification.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0) {
          flagList.add("FLAG_FOREGROUND_SERVICE");
        }
        if ((notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
          flagList.add("FLAG_GROUP_SUMMARY");
        }
        if ((notification.flags & Notification.FLAG_INSISTENT) != 0) {
          flagList.add("FLAG_INSISTENT");
        }
        if ((notification.flags & Notification.FLAG_LOCAL_ONLY) != 0) {
          flagList.add("FLAG_LOCAL_ONLY");
        }
        if ((notification.flags & Notification.FLAG_NO_CLEAR) != 0) {
          flagList.add("FLAG_NO_CLEAR");
        }
        if ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
          flagList.add("FLAG_ONGOING_EVENT");
        }
        if ((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0) {
          flagList.add("FLAG_ONLY_ALERT_ONCE");
        }
        if ((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0) {
          flagList.add("FLAG_SHOW_LIGHTS");
        }
        textView = createTextView(flagList.toString(), 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("fullScreenIntent (9)", 15);
      layout.addView(textView);
      view = createPendingIntentView(notification.fullScreenIntent);
      layout.addView(view);
      layout.addView(createDividerView());

      textView = createTextView("headsUpContentView (21)", 15);
      layout.addView(textView);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // skip
      } else {
        view = createRemoteViewsView(notification.headsUpContentView, layout);
        layout.addView(view);
      }
      layout.addView(createDividerView());

      textView = createTextView("icon", 15);
      layout.addView(textView);
      // As with EXTRA_SMALL_ICON, the icon id is resolved in the posting app's resources, and any
      // lookup failure becomes an exception row.
      try {
        String packageName = sbn.getPackageName();
        int resource = notification.icon;
        Resources resources = getPackageManager().getResourcesForApplication(packageName);
        layout.addView(createDrawableView(resources.getDrawable(resource)));
      } catch (Exception e) {
        textView = createTextView("Exception Occurred: " + e.getMessage(), 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("iconLevel", 15);
      layout.addView(textView);
      try {
        layout.addView(createIntTextView(notification.iconLevel, 12));
      } catch (Exception e) {
        textView = createTextView("Exception Occurred: " + e.getMessage(), 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("largeIcon (API 11)", 15);
      layout.addView(textView);
      // largeIcon is already a Bitmap, so it is shown directly without a resource lookup.
      view = createBitmapView(notification.largeIcon);
      layout.addView(view);
      layout.addView(createDividerView());

      textView = createTextView("ledARGB", 15);
      layout.addView(textView);
      textView = createIntTextView(notification.ledARGB, 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("ledOffMS", 15);
      layout.addView(textView);
      textView = createIntTextView(notification.ledOffMS, 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("ledOnMS", 15);
      layout.addView(textView);
      textView = createIntTextView(notification.ledOnMS, 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("number", 15);
      layout.addView(textView);
      textView = createIntTextView(notification.number, 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("priority (16)", 15);
      layout.addView(textView);
      // The separate ifs compare against each priority constant in turn. A value matching none of
      // them keeps the empty description and prints as just the number followed by " = ".
      String priorityDescription = "";
      if (notification.priority == Notification.PRIORITY_MAX) {
        priorityDescription = "PRIORITY_MAX";
      }
      if (notification.priority == Notification.PRIORITY_HIGH) {
        priorityDescription = "PRIORITY_HIGH";
      }
      if (notification.priority == Notification.PRIORITY_DEFAULT) {
        priorityDescription = "PRIORITY_DEFAULT";
      }
      if (notification.priority == Notification.PRIORITY_LOW) {
        priorityDescription = "PRIORITY_LOW";
      }
      if (notification.priority == Notification.PRIORITY_MIN) {
        priorityDescription = "PRIORITY_MIN";
      }
      textView = createTextView(notification.priority + " = " + priorityDescription, 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("publicVersion (21)", 15);
      layout.addView(textView);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // skip
      } else {
        // A null public version shows "null". A non-null one is drawn only through its
        // contentView, so a public version without one adds no row.
        Notification publicNotification = notification.publicVersion;
        if (publicNotification == null) {
          textView = createTextView("null", 12);
          layout.addView(textView);
        } else {
          if (publicNotification.contentView != null) {
            view = createRemoteViewsView(publicNotification.contentView, layout);
            layout.addView(view);
          }
        }
      }
      layout.addView(createDividerView());

      textView = createTextView("sound", 15);
      layout.addView(textView);
      Uri uri = notification.sound;
      if (uri == null) {
        textView = createTextView("null", 12);
        layout.addView(textView);
      } else {
        textView = createTextView(uri.toString(), 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("tickerText", 15);
      layout.addView(textView);
      // A null ticker text leaves an empty row, because createTextView skips setText for null.
      textView = createTextView(notification.tickerText, 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("tickerView (11-20)", 15);
      layout.addView(textView);
      // The ticker view is inflated only on devices older than KitKat Watch; otherwise only the
      // header is shown.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
        // skip
      } else {
        view = createRemoteViewsView(notification.tickerView, layout);
        layout.addView(view);
      }
      layout.addView(createDividerView());

      textView = createTextView("vibrate", 15);
      layout.addView(textView);
      if (notification.vibrate == null) {
        textView = createTextView("null", 12);
        layout.addView(textView);
      } else {
        // Only the length of the vibration pattern is shown, not its timings.
        textView = createTextView("Vibrate pattern exists with " + notification.vibrate.length + " entries", 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("visibility (21)", 15);
      layout.addView(textView);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        // skip
      } else {
        textView = createIntTextView(notification.visibility, 12);
        layout.addView(textView);
        // The name is picked the same way as for priority, and an unknown visibility value prints
        // with an empty name.
        String visibilityDescription = "";
        if (notification.visibility == Notification.VISIBILITY_PRIVATE) {
          visibilityDescription = "VISIBILITY_PRIVATE";
        }
        if (notification.visibility == Notification.VISIBILITY_PUBLIC) {
          visibilityDescription = "VISIBILITY_PUBLIC";
        }
        if (notification.visibility == Notification.VISIBILITY_SECRET) {
          visibilityDescription = "VISIBILITY_SECRET";
        }
        textView = createTextView(notification.visibility + " = " + visibilityDescription, 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("when", 15);
      layout.addView(textView);
      // formatPostTime returns null when `when` is zero or negative, so an unset timestamp shows
      // as an empty row.
      textView = createTextView(formatPostTime(notification.when), 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      // This second white header stays inside the same colored section, and its rows are read only
      // when the notification is non-null.
      textView = createTextView("Notification object methods", 30);
      textView.setBackgroundColor(Color.WHITE);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("describeContents", 15);
      layout.addView(textView);
      textView = createIntTextView(notification.describeContents(), 12);
      layout.addView(textView);
      layout.addView(createDividerView());

      textView = createTextView("getGroup (20)", 15);
      layout.addView(textView);
      // getGroup and getSortKey are called only from KitKat Watch onward, and a null result leaves
      // an empty row.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
        // skip
      } else {
        textView = createTextView(notification.getGroup(), 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("getSortKey (20)", 15);
      layout.addView(textView);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
        // skip
      } else {
        textView = createTextView(notification.getSortKey(), 12);
        layout.addView(textView);
      }
      layout.addView(createDividerView());

      textView = createTextView("toString", 15);
      layout.addView(textView);
      textView = createTextView(notification.toString(), 12);
      layout.addView(textView);
      layout.addView(createDividerView());
    }
    return layout;
  }

  /**
   * Dumps the StatusBarNotification accessors in a fixed order. The number in each header is the
   * API level the call needs, and calls beyond the device's level show only their header.
   */
  private View buildStatusBarNotificationView(StatusBarNotification sbn) {
    // main container view
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.setLayoutParams(containerLayoutParams);
    layout.setBackgroundColor(Color.rgb(165, 218, 145));

    // container header
    TextView textView = createTextView("StatusBarNotification object (API 18)", 30);
    textView.setBackgroundColor(Color.WHITE);
    layout.addView(textView);
    layout.addView(createDividerView());

    // describeContents
    textView = createTextView("describeContents (18)", 15);
    layout.addView(textView);
    textView = createIntTextView(sbn.describeContents(), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    // getGroupKey
    textView = createTextView("getGroupKey (21)", 15);
    layout.addView(textView);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      // skip
    } else {
      textView = createTextView(sbn.getGroupKey(), 12);
      layout.addView(textView);
    }
    layout.addView(createDividerView());

    // getId
    textView = createTextView("getId (18)", 15);
    layout.addView(textView);
    textView = createIntTextView(sbn.getId(), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    // getKey
    textView = createTextView("getKey (20)", 15);
    layout.addView(textView);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
      // skip
    } else {
      textView = createTextView(sbn.getKey(), 12);
      layout.addView(textView);
    }
    layout.addView(createDividerView());

    // getPackageName
    textView = createTextView("getPackageName (18)", 15);
    layout.addView(textView);
    textView = createTextView(sbn.getPackageName(), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    // getPostTime
    textView = createTextView("getPostTime (18)", 15);
    layout.addView(textView);
    // The post time is shown relative to now, for example "just now" when it is within five
    // seconds, rather than as a raw epoch value.
    textView = createTextView(formatPostTime(sbn.getPostTime()), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    // getTag
    textView = createTextView("getTag (18)", 15);
    layout.addView(textView);
    textView = createTextView(sbn.getTag(), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    // getUserId (18-20)
    textView = createTextView("getUserId (18-20)", 15);
    layout.addView(textView);
    // getUserId is shown only from API 18 through API 20, both inclusive; outside that range only
    // its header appears.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
      // skip
    } else {
      textView = createIntTextView(sbn.getUserId(), 12);
      layout.addView(textView);
    }
    layout.addView(createDividerView());

    // isClearable
    textView = createTextView("isClearable (18)", 15);
    layout.addView(textView);
    // isClearable and isOngoing are printed as "true" or "false" through String.valueOf.
    textView = createBooleanTextView(sbn.isClearable(), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    // isOngoing
    textView = createTextView("isOngoing (18)", 15);
    layout.addView(textView);
    textView = createBooleanTextView(sbn.isOngoing(), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    // toString
    textView = createTextView("toString (18)", 15);
    layout.addView(textView);
    textView = createTextView(sbn.toString(), 12);
    layout.addView(textView);
    layout.addView(createDividerView());

    return layout;
  }

  /**
   * Returns a new full-width black line one raw pixel tall. A new view is built per call because a
   * view can have only one parent.
   */
  private View createDividerView() {
    View divider = new View(this);
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
    divider.setLayoutParams(layoutParams);
    divider.setBackgroundColor(Color.BLACK);
    return divider;
  }

  /**
   * Thin wrappers that turn a primitive into text through String.valueOf before building the
   * TextView.
   */
  private TextView createBooleanTextView(boolean value, int textSize) {
    return createTextView(String.valueOf(value), textSize);
  }

  private TextView createIntTextView(int value, int textSize) {
    return createTextView(String.valueOf(value), textSize);
  }

  /**
   * Builds a full-width row with the text size in sp, 20 dp of horizontal padding from
   * Utils.dpToPx, and 2 raw pixels of vertical padding. Null text leaves the TextView empty
   * instead of throwing, which is why many null values show as blank rows.
   */
  private TextView createTextView(CharSequence text, int textSize) {
    TextView textView = new TextView(this);
    ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    textView.setLayoutParams(textViewLayoutParams);
    if (text != null) {
      textView.setText(text);
    }
    textView.setTextSize(textSize);
    textView.setPadding(Utils.dpToPx(20), 2, Utils.dpToPx(20), 2);
    return textView;
  }

  /**
   * Returns null for a timestamp of zero or less. Otherwise it compares the timestamp with the
   * current clock. For example, a time 3,000 ms ago is within the 5,000 ms threshold and shows the
   * just_now string, while a time 120,000 ms ago gets a relative span at one-second granularity. A
   * timestamp in the future also gives a negative or small difference, so it shows just_now.
   */
  private String formatPostTime(long when) {
    String relativeWhen = null;
    if (when > 0) {
      long now = new Date().getTime();
      long recentThreshold = 5 * 1000;
      if (now - when > recentThreshold) {
        // FORMAT_ABBREV_RELATIVE asks DateUtils for the abbreviated form of the relative span.
        relativeWhen = (String) DateUtils.getRelativeTimeSpanString(when, now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
      } else {
        relativeWhen = getResources().getString(R.string.just_now);
      }
    }
    return relativeWhen;
  }

  /**
   * Shows the drawable at its own size with the same padding as text rows, or a "null image" row
   * when there is no drawable.
   */
  private View createDrawableView(Drawable drawable) {
    View view;
    if (drawable == null) {
      view = createTextView("null image", 12);
    } else {
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      ImageView imageView = new ImageView(this);
      imageView.setLayoutParams(layoutParams);
      imageView.setPadding(Utils.dpToPx(20), 2, Utils.dpToPx(20), 2);
      imageView.setImageDrawable(drawable);
      view = imageView;
    }
    return view;
  }

  /**
   * Same layout as createDrawableView but for a Bitmap, showing a "null bitmap" row when it is
   * null.
   */
  private View createBitmapView(Bitmap bitmap) {
    View view;
    if (bitmap == null) {
      view = createTextView("null bitmap", 12);
    } else {
      ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT);
      ImageView imageView = new ImageView(this);
      imageView.setLayoutParams(layoutParams);
      imageView.setPadding(Utils.dpToPx(20), 2, Utils.dpToPx(20), 2);
      imageView.setImageBitmap(bitmap);
      view = imageView;
    }
    return view;
  }

  private View createPendingIntentView(PendingIntent pendingIntent) {
    View view;
    if (pendingIntent == null) {
      view = createTextView("null", 12);
    } else {
      view = createTextView(pendingIntent.toString(), 12);
    }
    return view;
  }

  /**
   * apply() inflates the other app's layout in this process, so inflation errors are caught and
   * shown as text instead of ending the dump.
   */
  private View createRemoteViewsView(RemoteViews remoteViews, ViewGroup parent) {
    View view;
    if (remoteViews == null) {
      view = createTextView("null", 12);
    } else {
      try {
        view = remoteViews.apply(this, parent);
      } catch (Exception e) {
        view = createTextView("Exception occurred : " + e.getMessage(), 12);
      }
    }
    return view;
  }

  /**
   * Reads one extra as display text according to type; callers pass a non-null Bundle.
   * CHARSEQUENCE, INT and BOOLEAN start from "undefined" and keep it if the read throws.
   * Bundle.getInt and getBoolean return 0 or false for a missing key or a value of another type,
   * so in practice those cases show the default value.
   */
  private String getExtraAsString(ExtraType type, String extraName, Bundle extras) {
    String value = null;
    switch (type) {
      case CHARSEQUENCE:
        value = "undefined";
        try {
          CharSequence result = extras.getCharSequence(extraName);
          // A missing key makes result null, and the NullPointerException from toString is
          // swallowed, which leaves "undefined".
          value = result.toString();
        } catch (Exception e) {}
        break;
      case CHARSEQUENCEARRAY:
        try {
          // Each element is followed by "+", so an empty array gives an empty string. A null array
          // or a null element throws and the value becomes "undefined".
          StringBuilder sb = new StringBuilder();
          CharSequence[] values = extras.getCharSequenceArray(extraName);
          for (CharSequence charSequence : values) {
            sb.append(charSequence.toString());
            sb.append("+");
          }
          value = sb.toString();
        } catch (Exception e) {
          value = "undefined";
        }
        break;
      case INT:
        value = "undefined";
        try {
          int resInt = extras.getInt(extraName);
          value = String.valueOf(resInt);
        } catch (Exception e) {}
        break;
      case BOOLEAN:
        value = "undefined";
        try {
          boolean resBoolean = extras.getBoolean(extraName);
          value = String.valueOf(resBoolean);
        } catch (Exception e) {}
        break;
    }
    return value;
  }

  private View createExtraBitmapView(String extraName, Bundle extras) {
    View view;
    try {
      // get() returns the raw Object. A value of another type fails the cast and is shown with the
      // same "null bitmap" text as a missing key.
      Bitmap bitmap = (Bitmap) extras.get(extraName);
      view = createBitmapView(bitmap);
    } catch (Exception e) {
      view = createTextView("null bitmap", 12);
    }
    return view;
  }

  /**
   * Draws the array in a dark box with one horizontal row per element. Each row has a 1-based
   * index taking a 0.1 weight share of the width and the text taking 0.9, followed by a white
   * one-pixel divider. For example, {"a","b"} gives rows "1 a" and "2 b". A null array gives a
   * "null" row, and an empty array gives an empty box.
   */
  private View createArrayView(CharSequence[] values) {
    View view;
    if (values == null) {
      view = createTextView("null", 12);
    } else {
      int index = 0;
      LinearLayout containerLayout = new LinearLayout(this);
      containerLayout.setOrientation(LinearLayout.VERTICAL);
      LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      containerLayoutParams.setMargins(Utils.dpToPx(20), 0, Utils.dpToPx(20), 0);
      containerLayout.setPadding(Utils.dpToPx(8), 2, Utils.dpToPx(8), 2);
      containerLayout.setLayoutParams(containerLayoutParams);
      containerLayout.setBackgroundColor(Color.rgb(24, 24, 24));
      // These two params objects are created once and shared by every row's index and text views,
      // so the width split is the same on each row.
      LinearLayout.LayoutParams indexLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .1f);
      LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .9f);
      for (CharSequence value : values) {
        // index is incremented before it is displayed, so numbering starts at 1.
        index++;
        // add sub view
        LinearLayout arrayLayout = new LinearLayout(this);
        arrayLayout.setOrientation(LinearLayout.HORIZONTAL);
        arrayLayout.setLayoutParams(containerLayoutParams);
        containerLayout.setWeightSum(1f);
        // index
        TextView textView = createIntTextView(index, 12);
        indexLayoutParams.setMargins(0, 0, 0, 0);
        textView.setLayoutParams(indexLayoutParams);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(Utils.dpToPx(8), 2, Utils.dpToPx(8), 2);
        arrayLayout.addView(textView);
        // text
        textView = createTextView(value, 12);
        textView.setLayoutParams(textLayoutParams);
        textView.setTextColor(Color.WHITE);
        arrayLayout.addView(textView);

        containerLayout.addView(arrayLayout);
        View divider = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(Color.WHITE);
        containerLayout.addView(divider);
      }
      view = containerLayout;
    }
    return view;
  }
}
