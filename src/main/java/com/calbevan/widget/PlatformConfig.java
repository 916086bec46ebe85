package com.calbevan.widget;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.analytics.Logger;
import com.calbevan.analytics.Utils;

public class PlatformConfig {

	private static boolean configPending = true;
	private static boolean useTestPlatform = false;
	
	public static String getApiUrl()
	{
	    final String platformURL;
	    final String testPlatformURL;

        platformURL = "http://device.api.vendor.example/v11/";
        testPlatformURL = "http://device.api.dev.vendor.example/latest/";

	    return isUsingTestPlatform() ? testPlatformURL : platformURL;
	}

	public static String getPlatformUrl()
	{
	    final String platformURL;
	    final String testPlatformURL;

        platformURL = "http://backend.vendor.example/";
        testPlatformURL = "http://3.backend.vendor.example/";

	    return isUsingTestPlatform() ? testPlatformURL : platformURL;
	}
	
	public static boolean isUsingTestPlatform() {
		if(configPending) {
			useTestPlatform = PrefsStore.getBoolean2(Utils.resString(R.string.PREFKEY_USE_TEST_PLATFORM), Utils.resBool(R.bool.PREFKEYDEFAULT_USE_TEST_PLATFORM));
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
		useTestPlatform = value;
		
		if(useTestPlatform) {
			Logger.debug("Using dev platform");
		} else {
			Logger.debug("Using production platform");
		}
	}

}
