/*
 * Sends a JSON body as a UTF-8 HTTP POST to the configured API URL plus an action name, and
 * returns the parsed reply only when its status field is "success"; otherwise it returns null.
 * postToApi tries up to three times on one client, then shuts that client down. For the serve_ads
 * action alone, it saves each good reply and falls back to the saved one when every attempt fails.
 */
package com.calbevan.analytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.calbevan.widget.PlatformConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class ApiClient {
	
	public static JSONObject postToApi(String action, JSONObject data) {
		
		Logger.debug("PlatformUtils.akPlatformApi Called");
		
		HttpClient httpClient = new DefaultHttpClient();
		// Read and connect each time out after 10000 ms, which bounds how long one attempt can
		// block.
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		
		HttpPost httpPost = new HttpPost(PlatformConfig.getApiUrl()+action);
		JSONObject jsonResponse = null;

		try {
			// A null data throws here, before any request is sent, and control goes to the outer
			// catch.
			httpPost.setEntity(new StringEntity(data.toString(), "UTF-8"));

			int nTries = 0;
			do {
				Logger.debug("POSTing to "+PlatformConfig.getApiUrl()+action+" API: " + data.toString());
				try {
					HttpResponse response = httpClient.execute(httpPost);
					String json = readStream(response.getEntity().getContent());
					Logger.debug("Response="+json);
					JSONObject tempResponse = new JSONObject(json);
					// Any other status leaves jsonResponse null, so the loop retries; a missing
					// status key throws and lands in the last catch.
					if ("success".equals(tempResponse.getString("status"))) {
						jsonResponse = tempResponse;
					}
				} catch (ClientProtocolException e) {
					Logger.warn("Communication error", e);
				} catch (IOException e) {
					Logger.warn("Communication error", e);
				} catch (IllegalStateException e) {
					Logger.warn("Couldn't parse stream", e);
				} catch (Exception e) {
					Logger.warn("Couldn't parse stream", e);
				}

				// nTries reaches 3 after the third attempt, where nTries <= 2 fails, so at most
				// three POSTs are sent.
				nTries++;
			} while (jsonResponse == null && nTries <= 2);

		} catch (Exception e) {
			jsonResponse = null;
			Logger.error("Trouble building json", e);
			e.printStackTrace();
		}

		httpClient.getConnectionManager().shutdown();

		// cache the response and/or get the cached one

		if ("serve_ads".equals(action)) {
			if (jsonResponse == null) {
				Logger.debug("Response null, getting cached response");
				jsonResponse = ApiResponseCache.getLastApiResponse(action);
			} else {
				Logger.debug("Good response, saving to api cache");
				ApiResponseCache.putLastApiResponse(action, jsonResponse);
			}
		}

		return jsonResponse;
	}
	
	/**
	 * Appends each line read, followed by a newline. A null stream gives an empty string, and a
	 * read error returns the text read so far.
	 */
	private static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();

		BufferedReader reader;
		try {
			if (is != null) {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
			}
		} catch (Exception e) {
			Logger.debug("Error decoding InputStream", e);
		}
		return sb.toString();
	}
}
