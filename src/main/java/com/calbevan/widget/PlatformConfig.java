/*
 * Chooses between production and test base URLs for the API and the platform backend, and can
 * redirect either to a locally configured host. The test flag is read from preferences once, on
 * the first isUsingTestPlatform call, unless setUseTestPlatform has already set it.
 */
package com.calbevan.widget;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.ResourceUtils;
import com.calbevan.analytics.Utils;

public class PlatformConfig {

	private static boolean configPending = true;
	private static boolean useTestPlatform = false;
	
	public static String getApiUrl()
	{
	    final String platformURL;
	    final String testPlatformURL;

        platformURL = "https://device.api.vendor.example/v11/";
        testPlatformURL = "https://device.api.dev.vendor.example/latest/";

	    return local(isUsingTestPlatform() ? testPlatformURL : platformURL);
	}

	public static String getPlatformUrl()
	{
	    final String platformURL;
	    final String testPlatformURL;

        platformURL = "https://backend.vendor.example/";
        testPlatformURL = "https://3.backend.vendor.example/";

	    return local(isUsingTestPlatform() ? testPlatformURL : platformURL);
	}
	
	/**
	 * With the calbevan.platform.url setting (a system property, e.g. "http://127.0.0.1:8080/"),
	 * "https://HOST/PATH" becomes that url followed by "HOST/PATH", so a local platform answers.
	 */
	private static String local(String url) {
		String localPlatform = System.getProperty("calbevan.platform.url");
		// The cut assumes the url starts with the https scheme prefix, which holds for every url
		// the two getters pass in.
		return localPlatform == null ? url : localPlatform + url.substring("https://".length());
	}

	public static boolean isUsingTestPlatform() {
		// configPending makes the preference lookup happen at most once per process, so later
		// preference changes go unseen unless setUseTestPlatform is called.
		if(configPending) {
			useTestPlatform = PrefsStore.getBoolean(ResourceUtils.getResourceString(R.string.PREFKEY_USE_TEST_PLATFORM), Utils.resBool(R.bool.PREFKEYDEFAULT_USE_TEST_PLATFORM));
			configPending = false;
			
			if(useTestPlatform) {
				Logger.debug("Using dev platform");
			} else {
				Logger.debug("Using production platform");
			}
		}
		
		return useTestPlatform;
	}
	
	public static void setUseTestPlatform(boolean value) {
		// Clearing configPending here stops isUsingTestPlatform from later overwriting this value
		// with the stored preference.
		useTestPlatform = value;
		configPending = false;
		
		if(useTestPlatform) {
			Logger.debug("Using dev platform");
		} else {
			Logger.debug("Using production platform");
		}
	}

}
