/*
 * Looks up a string resource by id through the application context's resources.
 */
package com.calbevan.analytics;

import com.calbevan.widget.AppKey;

public class ResourceUtils {

	public static String getResourceString(int resourceId) {
		return AppKey.getAppContext().getResources().getString(resourceId);
	}

}
