package com.calbevan.analytics;

import com.calbevan.widget.R;

public class Flavor {
	
	// defaultValue refers to any flavor other than the 'named' ones
	public static int defaultValue = 0;
	
	public static int fglValue = 0;

	/**
	 * Any flavor string other than flavor_fgl maps to defaultValue. Both values are mutable
	 * statics starting at 0.
	 */
	public static int getFlavorValue() {
		String flavor = getFlavor();
		if (flavor.equals(ResourceUtils.getResourceString(R.string.flavor_fgl))) {
			return fglValue;
		}
		else {
			return defaultValue;
		}
	}

	public static String getFlavor() {
		return ResourceUtils.getResourceString(R.string.flavor);
	}

}
