/*
 * A plain holder for one listed app, which can be checked for the fields a list row needs before
 * it is shown.
 */
package com.calbevan.app;

/**
 * One app of the platform's "apps" list, as AppsFetcher parses it.
 */
public class AppInfo {
	public String name;
	public String developer;
	public String descriptionShort;
	public String unlockBenefit;
	/**
	 * Kept separately from unlockBenefit, so a row can tell whether to show the benefit text.
	 */
	public boolean hasUnlockBenefit = false;
	public String featureImageUrl;
	public String iconImageUrl;
	public String clickUrl;
	public String packageName;
	/**
	 * Featured apps show their feature image in a large row.
	 */
	public boolean feature = false;
	/**
	 * The platform's override for this row, e.g. "fan" for an ad network row.
	 */
	public String overrideValue = "";
	public boolean installed = false;

	/**
	 * An app can be listed once it has a package, a click url and an icon.
	 */
	public boolean isValid() {
		// Each of the three must be non-null and non-empty. Name, developer, descriptions and
		// feature image may all be missing from a valid app.
		return packageName != null && packageName.length() > 0 && clickUrl != null && clickUrl.length() > 0
				&& iconImageUrl != null && iconImageUrl.length() > 0;
	}
}
