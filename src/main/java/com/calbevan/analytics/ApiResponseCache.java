/*
 * Keeps the last JSON response for each API name in the private PLATFORM_CACHE preferences file,
 * stored as text and parsed back on read.
 */
package com.calbevan.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbevan.widget.AppKey;

import org.json.JSONObject;

// Used to store last returned API responses in sharedPreferences

public class ApiResponseCache {
	private static String logTag = "ApiCache";
	
	public static void putLastApiResponse(String api, JSONObject response) {
		Logger.debug(logTag + ".setLastApiResponse Called. api=" + api);
		
		// A null or empty api name, or a null response, is ignored. commit writes synchronously
		// and replaces any earlier entry for the same name.
		if ((api != null) && (!api.equals("")) && (response != null)) {
			SharedPreferences prefs = AppKey.getAppContext().getSharedPreferences("PLATFORM_CACHE", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(api, response.toString());
			editor.commit();
		}
		
	}
	
	public static JSONObject getLastApiResponse(String api) {
		Logger.debug(logTag + ".getLastApiResponse Called. api=" + api);
		
		JSONObject result = null;
		
		if ((api != null) && (!api.equals(""))) {
			SharedPreferences prefs = AppKey.getAppContext().getSharedPreferences("PLATFORM_CACHE", Context.MODE_PRIVATE);
			String value = prefs.getString(api, "");
			
			// A missing key reads as empty and yields null, as does stored text that fails to
			// parse as a JSON object.
			if ((value != null) && (!value.equals(""))) {
				try {
					result = new JSONObject(value);
				}
				catch (Exception ex) {
					Logger.warn("Error parsing LastApiResponse Json. Returning null", ex);
				}
			}

		}
		
		return result;
	}

}
