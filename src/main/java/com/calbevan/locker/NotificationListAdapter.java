/*
 * Shows notifications as list rows built from a private list of NotificationInfo clones.
 * updateItems replaces that list and must run on the main thread.
 * notifyDataSetChangedFromAnyThread lets background code refresh the rows. getView picks one of
 * three paths for each row: a provider's own view, the notification's big RemoteViews on API 18,
 * or one of two inflated layouts filled through a NotificationViewHolder. The row's icon carries
 * its position as a tag. In test mode, NotificationLongClickListener reads that tag and stores the
 * chosen notification in the static selectedNotification.
 */
package com.calbevan.locker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.os.Build;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.calbevan.analytics.Logger;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.analytics.Utils;
import com.calbevan.locker.notifications.NotificationInfo;
import com.calbevan.widget.AppKey;
import com.calbevan.widget.R;

import java.util.ArrayList;
import java.util.Date;

/**
 *  A list adapter with 2 view types: normal and expanded.
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListAdapter extends BaseAdapter {

	/**
	 * Resource string used as the prefix for every log message from this class.
	 */
	private final String tag = ResourceUtils.getResourceString(R.string.class_NotificationListAdapter);
	private ArrayList<NotificationInfo> items = new ArrayList<NotificationInfo>();
	/**
	 * Used for inflating layouts, applying RemoteViews and posting to the UI thread;
	 * NotificationLongClickListener also starts activities from it.
	 */
	Activity activity;
	// Used in long-click notification
	View.OnLongClickListener longClickListener = new NotificationLongClickListener(this);
	// Tracks the StatusBarNotification that was long-clicked by the user.
	public static StatusBarNotification selectedNotification = null;
    
	NotificationListAdapter(Activity c) {
        activity = c;
    }
    
	/**
	 * A call from a background thread, or with null, is only logged or ignored and leaves the list
	 * unchanged. The input is copied first and then each item is cloned, so later changes by the
	 * caller do not reach the rows. If a clone throws, the exception is logged, and the list has
	 * already been cleared and may be only partly refilled.
	 */
	public void updateItems(ArrayList<NotificationInfo> mutableItems) {
    	if(Thread.currentThread() != Looper.getMainLooper().getThread()) {
    		Logger.error(tag + ".updateItems Do not call on a background thread!");
    		return;
    	}    	
    	if(mutableItems == null)
    		return;    	
		try {
			ArrayList<NotificationInfo> itemCopy = new ArrayList<NotificationInfo>(mutableItems);
			items.clear();
			for(NotificationInfo pn : itemCopy) {
				items.add((NotificationInfo) pn.clone());
			}
		    notifyDataSetChanged();
		} catch(Exception ex) {
			Logger.error(tag + ".updateItems exception updating notification list");
		}
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
		// An item's viewState is used directly as the view type, so it must be 0 or 1 to fit
		// getViewTypeCount.
		return items == null ? super.getItemViewType(position) : items.get(position).viewState;
	}	

    private void setItemExpanded(int position, boolean expanded) {
    	// The sticky flag doubles as the expanded marker; nothing in this class sets it back to
    	// false.
    	items.get(position).sticky = expanded;
    }
    
    public boolean isItemExpanded(int position) {    	
    	return items.get(position).sticky;
    }

    /**
     * Specifies normal indicator view and big notification view.
     */
    @Override
    public int getViewTypeCount() {
    	// Type 0 is the normal row with an expand indicator; type 1 is the expanded row with
    	// message lines and a picture.
    	return 2;
	}

    @Override 
    public Object getItem(int position) {
        return items.get(position);
    } 
    
    @Override 
    public long getItemId(int position) {
    	// Ids are positions, so the same id can point at a different notification after
    	// updateItems.
    	return position;
    } 
    
    /**
     * @param position The index of the current notification to display.
     * @param convertView The view to reuse, if any.
     */
	@Override 
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	NotificationInfo pn = (NotificationInfo) getItem(position);
    	    	
    	// Provider rows are always marked expanded and skip all holder handling below.
    	if(pn.provider != null) {
    		// Notification view is rendered in provider
    		setItemExpanded(position, true);
    		convertView = pn.provider.getView(parent, pn);
    	} else {    	
	    	boolean inflateNewView = false;
	    	NotificationViewHolder holder = null;
	    	
	    	// Use default inflater or provider inflater
	    	int itemViewType = getItemViewType(position);
	    	Logger.verbose(tag + ".getView called. position=" + position + 
	    			", itemViewType=" + itemViewType + ", convertView=" + convertView);
	    	
	    	// On API 18, use the notification's own big content view when it can be inflated
	    	if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && itemViewType == 1) {
	    		// A null result, meaning no big view or an exception during apply, falls through
	    		// to the layout path below.
	    		View bigView = inflateBigContentView(pn, parent);
	    		if(bigView != null) {
	    			convertView = bigView;
	    			return convertView; 
	    		}
	    	}
	    	
	    	// inflate the layout for view type for normal non-sticky view	    		    							
			if(convertView == null || itemViewType == 1)
			{
				inflateNewView = true;
			}
			else 
			{
				Logger.debug(tag + ".getView convertView.getTag=" + convertView.getTag());
				holder = (NotificationViewHolder) convertView.getTag();
				if(holder == null || holder.viewType != itemViewType) {
					inflateNewView = true;
				}
			}
			if(inflateNewView) 
			{
				
				holder = new NotificationViewHolder();
				
				LayoutInflater inflater = LayoutInflater.from(activity);		
					
				// A view type other than 0 or 1 leaves convertView and the holder fields unset, so
				// the filling code below cannot run on them.
				switch(itemViewType) {
					case 0:
						convertView = inflater.inflate(R.layout.notification_normal, parent, false);
					    holder.title = (TextView) convertView.findViewById(R.id.layout_notification_normal_title);
					    holder.message = (TextView) convertView.findViewById(R.id.layout_notification_normal_message);
					    holder.when = (TextView) convertView.findViewById(R.id.layout_notification_normal_when);
					    holder.icon = (ImageView) convertView.findViewById(R.id.layout_notification_normal_icon);
					    holder.expand = (ImageView) convertView.findViewById(R.id.layout_notification_normal_expand);
					    holder.viewType = itemViewType;
					    holder.smallIcon = (ImageView) convertView.findViewById(R.id.layout_notification_normal_small_icon);
					    // The long-click dump is wired only in test mode and only on the normal
					    // layout.
					    if(AppKey.isTestMode()) {
						    holder.icon.setOnLongClickListener(longClickListener);
					    }
					    convertView.setTag(holder);		    
					    break;
					case 1:
						convertView = inflater.inflate(R.layout.notification_expanded, parent, false);	
					    holder.title = (TextView) convertView.findViewById(R.id.layout_notification_expanded_title);
					    holder.message = (TextView) convertView.findViewById(R.id.layout_notification_expanded_message);
					    holder.when = (TextView) convertView.findViewById(R.id.layout_notification_expanded_when);
					    holder.icon = (ImageView) convertView.findViewById(R.id.layout_notification_expanded_icon);
					    holder.lines = (LinearLayout) convertView.findViewById(R.id.layout_notification_expanded_message_lines);
					    holder.image = (ImageView) convertView.findViewById(R.id.layout_notification_expanded_image);
					    holder.viewType = itemViewType;
					    convertView.setTag(holder);
					    break;
				}
			}
			
			Logger.verbose(tag + ".getView position=" + position + 
					", pn.title=" + pn.title + ", package=" + pn.packageName);
			
			boolean hasBigView = false; 			
			
			// Load the data into the view				
			if(pn.largeIcon != null) {
				// large icon exists on this notification
				holder.icon.setImageBitmap(pn.largeIcon);	
			} else {
				// if no large icon, display the app icon
				holder.icon.setImageDrawable(pn.icon);
			}     
			
			// set the when label					
			if(pn.postTime > 0 && pn.showWhen) {
				long now = new Date().getTime();
				// Example: a post 3000 ms old shows "just now"; one 120000 ms old gets a relative
				// span string at second granularity.
				if((now - pn.postTime) > 5000) {
					holder.when.setText(DateUtils.getRelativeTimeSpanString(
							pn.postTime, 
							now, 
							DateUtils.SECOND_IN_MILLIS, 
							DateUtils.FORMAT_ABBREV_RELATIVE));
				} else {
					// Just show "Just now" for the most recent notifications
					holder.when.setText(R.string.just_now);
				}		
				holder.when.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the label's space, so row layout does not
				// shift.
				holder.when.setVisibility(View.INVISIBLE);
			}
			// Read back by NotificationLongClickListener to find this row's item.
			holder.icon.setTag(position);	
		    holder.title.setText(pn.title);
		    // The second setText replaces the styled text with its plain-string form, dropping any
		    // spans.
		    if(pn.title != null) {
		    	holder.title.setText(pn.title.toString());
		    }
	
		    holder.message.setText(pn.message);		    
		    if(pn.message != null) {
		    	holder.message.setText(pn.message.toString());
		    }
	
		    	
		    switch(itemViewType) {
				case 0:
				    holder.smallIcon.setImageDrawable(pn.smallIcon);
				    // if there is a "more content" indicator, display it
				    if(Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2) {
					    hasBigView = hasBigContentView(pn);			    	
				    }					    
				    // Any one reason is enough to show the indicator and mark the item expanded.
				    if(isTextTruncated(holder.message, pn.message) ||
				    		pn.textLines != null || 
				    		pn.picture != null ||
				    		hasBigView) {
						holder.expand.setVisibility(View.VISIBLE);
						setItemExpanded(position, true);
					} else {
						holder.expand.setVisibility(View.INVISIBLE);		
					}	
				    break;
				case 1:
				    // Old line views are removed first, so lines from an earlier fill are not
				    // kept.
				    holder.lines.removeAllViews();					    
				    if(pn.textLines == null) {
				    	holder.message.setVisibility(View.VISIBLE);
				    	holder.lines.setVisibility(View.GONE);
				    } else {
				    	holder.message.setVisibility(View.GONE);
				    	holder.lines.setVisibility(View.VISIBLE);
				    	addMessageLines(activity, holder.lines, pn.textLines);
				    }
		
					// if there is an image to display, show it
					if(pn.picture == null) {
						holder.image.setVisibility(View.GONE);
					} else {
						holder.image.setVisibility(View.VISIBLE);
						holder.image.setImageBitmap(pn.picture);
					}
					break;
			}
    	}
		    		    
		return convertView;
	}
	
	/**
	 * Texts shorter than 40 characters never count as truncated. Longer ones are measured as one
	 * line against the view's current measured width. Example: 60 characters measuring 500 px in a
	 * 400 px view returns true.
	 */
	private boolean isTextTruncated(TextView tv, CharSequence text) {    	
    	// Only process Strings of a certain length.
    	if(tv == null || text == null || text.length() < 40) {
    		return false;
		}
		if(tv.getPaint().measureText(text.toString()) >= tv.getMeasuredWidth()) {
			return true;
		}
		return false;
    }
	
	/**
	 * Adds one 12sp TextView per line, with a 1 px divider before every line except the first.
	 * Example: three lines add five children. A null line still adds an empty TextView.
	 */
	private void addMessageLines(Activity context, LinearLayout expandedLayout, CharSequence[] lines) {
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  							
	    LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.MATCH_PARENT, 1);
	    // A 16dp right margin, matching the line text's right padding, keeps dividers in line with
	    // the text.
	    dividerParams.setMargins(0, 0, Utils.dpToPx(16), 0);  							
	    
	    int i = 0;
		for(CharSequence msg : lines) {
			// divider between lines, not before the first one
			if(i++ > 0) {
				View divider = new View(context);
				divider.setLayoutParams(dividerParams);
				divider.setBackgroundColor(context.getResources().getColor(R.color.notification_divider_color));
				expandedLayout.addView(divider);
			}
			TextView messageLine = new TextView(context);
			messageLine.setLayoutParams(textParams);
			if(msg != null) {
				messageLine.setText(msg.toString());
			}
			messageLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			messageLine.setPadding(0, 2, Utils.dpToPx(16), 2);
			messageLine.setTextColor(context.getResources().getColor(R.color.notification_messagetext_color));
			expandedLayout.addView(messageLine);
		}
	}
    
    @Override
	public String toString() {		
    	// Example output: "list=[0)Mail, 1)]", where the second item has no title.
    	String s;
		if(items != null) {				
			ArrayList<String> itemsCopy = new ArrayList<String>(items.size());
			for(int i = 0; i < items.size(); i++) {
				NotificationInfo item = items.get(i);
				String s2 = "" + i + ")";
				if(item.title != null) {
					s2 += item.title;
				}
				itemsCopy.add(s2);
			}
			s = "list=" + itemsCopy.toString(); 
		} else {
			s = "list=" + "null";
		}
		return s;		
	}
    
    /**
     * True only when the StatusBarNotification, its Notification and that notification's
     * bigContentView are all non-null.
     */
    private boolean hasBigContentView(NotificationInfo pn) {
    	boolean hasBigContentView = false;
		StatusBarNotification sbn = pn.statusBarNotification;
		if(sbn != null) {
			Notification notification = sbn.getNotification();
			if(notification != null && notification.bigContentView != null) {
				hasBigContentView = true;
			}
		}		
		return hasBigContentView;
    }
    
    /**
     * Inflates the big content RemoteViews of this notification if it has one.
     * @param pn The <code>NotificationInfo</code> that may have a <code>RemoteViews</code>.
     * @return The inflated <code>View</code> if one was found, or null.
     */
    private View inflateBigContentView(NotificationInfo pn, ViewGroup parent) {
    	View v = null;
		StatusBarNotification sbn = pn.statusBarNotification;
		if(sbn != null) {
			Notification notification = sbn.getNotification();
			if(notification != null) {
				RemoteViews rv = notification.bigContentView; 
				if(rv != null) {
					try {
						// Exceptions from apply are swallowed, so a failing RemoteViews yields
						// null and getView falls back to the normal layouts.
						v = rv.apply(activity, parent);
					} catch(Exception ex) {
					}
				}
			}
		}				
		return v;	    		    	
    }
    
    /**
     * Can be called by any thread.
     */
    public void notifyDataSetChangedFromAnyThread() {
		Logger.debug(tag + ".notifyDataSetChangedFromAnyThread called");
    	if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
    		// Just execute if already on UI thread
    		notifyDataSetChanged();
    	} else {
        	// The runnable is given this adapter twice; run notifies the one passed to
        	// withAdapter.
        	Runnable r = new NotifyDataSetChangedRunnable(this).withAdapter(this);
        	activity.runOnUiThread(r);   	
    	}
    }
}
