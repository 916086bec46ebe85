package com.calbevan.widget;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;

import com.calbevan.analytics.PrefsStore;
import com.calbevan.platform.AppLaunchLog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import localplatform.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The service other apps bind: its binder answers, the launches it logs and their upload.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceApiTest {

    private PlatformServer platform;
    /**
     * Captured so tearDown can restore SDK_INT after a test overrides it.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() throws Exception {
        platform = TestSupport.startPlatform();
        resetLaunchDatabase();
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        ReflectionHelpers.setStaticField(AppKeyService.class, "running", false);
        resetLaunchDatabase();
        TestSupport.stopPlatform(platform);
    }

    /** The launch log keeps one database helper per process; each test has its own app. */
    private static void resetLaunchDatabase() throws Exception {
        // A null singleton makes the helper be created again, against the current test's
        // application.
        ReflectionHelpers.setStaticField(Class.forName("com.calbevan.platform.AppLaunchDatabaseHelper"), "instance", null);
    }

    /** A call as another app's proxy makes it: interface token, arguments, reply. */
    private static boolean call(IBinder binder, int code, String... args) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken("com.calbevan.widget.IAppKeyService");
        for (String arg : args) {
            data.writeString(arg);
        }
        assertTrue(binder.transact(code, data, reply, 0));
        // Rethrows any exception the service wrote into the reply, before the result is read.
        reply.readException();
        // The boolean result travels as an int, 1 for true.
        return reply.readInt() == 1;
    }

    private static boolean hit(String action, String appId) {
        // Matches a logged event by action, category "unlocker" and label; the trailing comma
        // stops "app-1" from also matching a label such as "app-10".
        return ShadowLog.getLogsForTag("AppKey").stream()
                .anyMatch(l -> l.msg.contains("&ea=" + action + ", &ec=unlocker, &el=" + appId + ","));
    }

    @Test
    public void otherAppBindsAndItsGrantedCallsAreUploaded() throws Exception {
        Intent bind = new Intent("com.calbevan.widget.IAppKeyService");
        AppKeyService service = Robolectric.buildService(AppKeyService.class, bind).create().get();
        IBinder binder = service.onBind(bind);

        // Code 1 takes only an app id; while the lockscreen is off it answers false, logged as a
        // lock.
        assertFalse("lockscreen off", call(binder, 1, "app-off"));
        AppKey.setLockscreenEnabled(true);
        assertTrue(call(binder, 1, "app-1"));
        // Code 2 adds a package name, and only this app's own package is granted.
        assertTrue(call(binder, 2, "app-2", "com.calbevan.widget"));
        assertFalse("another package", call(binder, 2, "app-3", "com.other.key"));
        AppKey.setLockscreenEnabled(false);
        // With the lockscreen off but SDK 17, code 1 answers true and is logged as an unlock.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
        assertTrue("no lockscreen on this device", call(binder, 1, "app-4"));
        assertTrue(hit("lock", "app-off") && hit("unlock", "app-1") && hit("lock", "app-3") && hit("unlock", "app-4"));

        TestSupport.waitFor(() -> PrefsStore.getLong("LAST_USAGE_UPLOAD_TIMESTAMP", 0) > 0);
        PlatformServer.Request upload = platform.requests().get(0);
        assertTrue(upload.path.endsWith("/log"));
        JSONObject sent = new JSONObject(upload.body);
        assertTrue(sent.getLong("time_offset") > 0);
        JSONObject launches = sent.getJSONObject("app_launches");
        // Only the three granted calls became launches: app-1, app-2 and app-4.
        assertEquals(3, launches.length());
        // app-1 is the earliest launch, so its time relative to time_offset is 0, within 1.
        assertEquals(0, launches.getJSONArray("app-1").getLong(0), 1);
        assertTrue(launches.has("app-2") && launches.has("app-4"));
        assertNull("sent launches are cleared", new AppLaunchLog().getBatch(0, 100));
    }

    @Test
    public void launchBatchIsRelativeCappedAndKeepsLaterLaunches() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a launch log left by schema version 1 is replaced on upgrade
        app.getDatabasePath("applaunch.db").getParentFile().mkdirs();
        // An applaunchlog table without the current columns, marked version 1, at the path
        // AppLaunchLog opens.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("applaunch.db"), null);
        old.execSQL("CREATE TABLE applaunchlog (id INTEGER PRIMARY KEY, app_id TEXT)");
        old.setVersion(1);
        old.close();

        AppLaunchLog log = new AppLaunchLog();
        log.append("a");
        log.append("a");
        log.append("b");
        // 100 s before the first launch, so that launch reads as 100 in the batch.
        long offset = log.getMinimumTimestamp() - 100;
        // The cap of 2 takes the two "a" launches; "b" stays out of the batch.
        JSONObject first = log.getBatch(offset, 2);
        log.append("c");
        log.append(""); // a caller without an app id
        // Only the two batched rows go; b, which was past the cap, and c and the empty id, added
        // afterwards, remain.
        log.clearBatched();
        assertEquals(1, first.length());
        assertEquals(100, first.getJSONArray("a").getLong(0), 1);
        assertEquals(2, first.getJSONArray("a").length());

        JSONObject next = log.getBatch(0, 100);
        assertEquals(3, next.length());
        assertEquals(1, next.getJSONArray("").length());
        assertEquals(1, next.getJSONArray("b").length());
        assertEquals(1, next.getJSONArray("c").length());
    }
}
