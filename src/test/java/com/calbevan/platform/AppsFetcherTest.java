/*
 * Tests AppsFetcher's parsing and its two Volley listeners against hand-built JSON responses.
 * parseApps drops an app without a packageName and clears feature when the feature image is empty.
 * It returns null for a non-success status, an empty data array or no response. The listeners
 * share one fetcher. A success response goes to the callback and is stored in ApiResponseCache
 * under "apps", and later error statuses or network failures replay that stored response. Before
 * any success they leave the callback uncalled.
 */
package com.calbevan.platform;

import com.android.volley.VolleyError;
import com.calbevan.analytics.ApiResponseCache;
import com.calbevan.app.AppInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the apps response: which apps are kept and how, and the cached response that
 * stands in for a failed or bad one.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFetcherTest {
    private ArrayList<AppInfo> received;
    /**
     * Holds the last list delivered; received stays null until some listener calls back, which is
     * how the tests tell that no callback happened.
     */
    private final AppsCallback callback = apps -> received = apps;

    /**
     * Wraps the comma-separated app objects in a status/data envelope; an empty apps string gives
     * "data":[].
     */
    private static JSONObject response(String status, String apps) throws Exception {
        return new JSONObject("{\"status\":\"" + status + "\",\"data\":[" + apps + "]}");
    }

    /**
     * Sets feature true but featureImageUrl empty, and adds an unlock benefit and an override, so
     * one entry exercises three parse rules.
     */
    private static final String GOOD = "{\"name\":\"A\",\"packageName\":\"p.a\",\"clickUrl\":\"c\",\"iconImageUrl\":\"i\","
            + "\"feature\":true,\"featureImageUrl\":\"\",\"unlockBenefit\":\"50 coins\",\"override\":\"fan\"}";

    @Test
    public void parseKeepsValidAppsAndSetsFeatureAndBenefit() throws Exception {
        AppsFetcher fetcher = new AppsFetcher();
        ArrayList<AppInfo> apps = fetcher.parseApps(response("success", GOOD
                + ",{\"name\":\"B\",\"packageName\":\"p.b\",\"clickUrl\":\"c\",\"iconImageUrl\":\"i\",\"feature\":true,\"featureImageUrl\":\"f\"}"
                + ",{\"name\":\"no package\",\"clickUrl\":\"c\",\"iconImageUrl\":\"i\"}"));
        // Two of the three are kept; the entry without a packageName is dropped.
        assertEquals(2, apps.size());
        AppInfo a = apps.get(0), b = apps.get(1);
        assertFalse("a feature without its image shows the icon", a.feature);
        assertTrue(a.hasUnlockBenefit);
        assertEquals("50 coins", a.unlockBenefit);
        assertEquals("fan", a.overrideValue);
        assertFalse(a.installed);
        assertTrue(b.feature);
        assertFalse(b.hasUnlockBenefit);

        // Each of these gives null rather than an empty list: an error status, an empty data
        // array, and no response at all.
        assertNull(fetcher.parseApps(response("error", GOOD)));
        assertNull(fetcher.parseApps(response("success", "")));
        assertNull(fetcher.parseApps(null));
    }

    @Test
    public void goodResponseIsCachedAndStandsInForBadOrFailedOnes() throws Exception {
        AppsFetcher fetcher = new AppsFetcher();
        new AppsErrorListener(fetcher).withCallback(callback).onErrorResponse(new VolleyError("down"));
        assertNull("nothing cached yet", received);
        new AppsResponseListener(fetcher).withCallback(callback).onResponse(response("error", GOOD));
        assertNull(received);

        new AppsResponseListener(fetcher).withCallback(callback).onResponse(response("success", GOOD));
        assertEquals("A", received.get(0).name);
        assertEquals("success", ApiResponseCache.getLastApiResponse("apps").getString("status"));

        received = null;
        new AppsResponseListener(fetcher).withCallback(callback).onResponse(response("error", ""));
        assertEquals("A", received.get(0).name);
        received = null;
        new AppsErrorListener(fetcher).withCallback(callback).onErrorResponse(new VolleyError("down"));
        assertEquals("A", received.get(0).name);
    }
}
