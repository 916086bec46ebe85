/*
 * Finds the most accurate last known location across all LocationManager providers, plus an
 * optional GMS fix held in a field, and turns it into a lowercase country code. getCountryCode
 * tries reverse geocoding that location first, then the SIM country, then the default locale.
 * formatLocation renders a location as a short US-formatted "lat,long" string for the debug logs.
 */
package com.calbevan.analytics;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.calbevan.widget.AppKey;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class LocationHelper {

	private com.google.android.gms.location.e googleLocationClient = null;
	private Location gmsLocation = null;
	private Context context = null;
	private LocationManager locationManager = null;

	public LocationHelper() {
		context = AppKey.getAppContext();
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Get the best location based on the criteria.
	 */
	public Location getBestLocation() {
		// Starts from a blank network-provider Location, so the method never returns null; when no
		// provider has a usable fix, that blank location is the result.
		Location bestResult = new Location(LocationManager.NETWORK_PROVIDER);
		// 999999 is the worst accuracy accepted, so a fix must report a strictly smaller value to
		// be chosen.
		float bestAccuracy = 999999f;
		long bestTime = 0;

		for (String provider : locationManager.getAllProviders()) {	
			Location loc = locationManager.getLastKnownLocation(provider);
			Logger.debug("Location provider: " + provider + ", location=" + LocationHelper.formatLocation(loc));

			if (loc != null) {
	            float accuracy = loc.getAccuracy();
	            long time = loc.getTime();
	            // Only fixes with a positive time count, and a tie keeps the earlier provider.
	            // Example: gps at 20 m and network at 50 m yield the gps fix in either order.
	            if (time > 0 && accuracy < bestAccuracy) {
	            	bestResult = loc;  // Location with better accuracy
	                bestAccuracy = accuracy;
	                bestTime = time;
	            }
	            else if (time < 0 && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
	                bestResult = loc; // Last worst location
	                bestTime = time;
	            }
	        }
		}
	
		// The GMS fix is checked last, against the best accuracy found above, and replaces the
		// result only if it is strictly more accurate.
		if (gmsLocation != null) {
			Logger.debug("Location provider: GMS, location=" + LocationHelper.formatLocation(gmsLocation));
			
			// Determine whether GMS location is better than the "traditional" location we found above
			float accuracy = gmsLocation.getAccuracy();
            long time = gmsLocation.getTime();
            if (time > 0 && accuracy < bestAccuracy) {
            	bestResult = gmsLocation;  // Location with better accuracy
            }
            else if (time < 0 && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
                bestResult = gmsLocation; // Last worst location
            }
		}
		
		return bestResult;
	}
	
    public static String formatLocation(Location location) {
    	NumberFormat formatter = NumberFormat.getInstance(Locale.US);  // seems sensible to get uniform format
    	
    	String result = null;
    	if (location != null) {
    		// A location at exactly 0,0 prints as "0,0", and a null location yields null.
    		if (location.getLatitude() == 0 & location.getLongitude() == 0) {
	            result = "0,0";
    		}
    		else {
    			// Allows up to four decimals, and trailing zeros are dropped: 37.4219983 becomes
    			// "37.422".
    			formatter.setMaximumFractionDigits(4);
    			result = formatter.format(location.getLatitude()) + "," + formatter.format(location.getLongitude());
    		}
    	}
    	return result;
    }

	/**
	 * Each fallback below runs only if the steps before it left result null.
	 */
	public String getCountryCode() {
    	String twoLetterCountryCode = null;  // lowercase
		
		String result = null;
		boolean isValid = false;

		// Get location from user's location services, if at all possible
    	Location location = getBestLocation();
    	if (location != null) {
		
	        Geocoder geocoder = new Geocoder(context);
	
	    	List<Address> addresses = null;
	    	
	    	try {
	    		// Requests a single address. An IOException is logged and leaves the code null, so
	    		// the SIM fallback runs.
	    		addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
	    		if (addresses != null && addresses.size() > 0)
	    		{
	    			Address address = addresses.get(0);
	    			if (address.getCountryCode() != null) twoLetterCountryCode = address.getCountryCode().toLowerCase(Locale.US);
	    			Logger.debug("Country from location provider: " + twoLetterCountryCode);
	    		} else {
	    			Logger.debug("Geocoder did not return any addresses");
	    		}
	    	} catch (IOException e) {
	    		Logger.debug("Geocoder bombed with e.message=" + e.getMessage());
	    	} 
    	}
    	
    	result = twoLetterCountryCode;
    	
    	// If result is null then try to get Country code from SIM.
    	// Otherwise fall all the way back to Locale.getDefault().getCountry()
    	if (result == null) {
	    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		result = tm.getSimCountryIso().toLowerCase(Locale.US);
    		Logger.debug(".getSimCountryIso()=" + result);

    		// The SIM value is kept only if it is exactly two lowercase letters after lowercasing,
    		// e.g. "us"; anything else falls through to the locale.
    		isValid = result.matches("[a-z]{2}");
    		if (!isValid) {
    			result = null;
    		}
    	}
    	
		if (result == null) {
    		// This last fallback is not validated; the locale's country is returned as given, only
    		// lowercased.
    		result = Locale.getDefault().getCountry().toLowerCase(Locale.US);
    		Logger.debug("Locale.getDefault().getCountry()=" + result);
		}
		return result;
	}

}
