package com.calbevan.locker;

/**
 * Posted by notifyDataSetChangedFromAnyThread to notify the adapter on the UI thread.
 */
class NotifyDataSetChangedRunnable implements Runnable {
	
	private NotificationListAdapter targetAdapter;
	final NotificationListAdapter adapter;
	
	NotifyDataSetChangedRunnable(NotificationListAdapter adapter) { this.adapter = adapter; }
	
	/**
	 * Sets the adapter to notify of data set changes when run.
	 * @param adapter The <code>NotificationListAdapter</code> holding items on the list.
	 * @return This notification <code>Runnable</code> for chaining operations.
	 */
	final Runnable withAdapter(NotificationListAdapter adapter) { 
		targetAdapter = adapter; 
		return this; 
	}
	
	@Override
	public void run() {
		// withAdapter must be called before run, or targetAdapter is null here.
		targetAdapter.notifyDataSetChanged();
	}

}
