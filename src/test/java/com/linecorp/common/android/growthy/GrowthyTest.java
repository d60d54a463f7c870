/*
 * Robolectric tests drive the analytics client through GrowthyManager and the LGGrowthy facade,
 * then check the HTTP requests that AnalyticsServerStandIn records. setUp resets the singletons
 * between tests and points LGResourceUtil at the new app. await polls the recorded requests for
 * one with a given app, path and status, and body and events parse an accepted one as JSON. Tests
 * that build the manager without explicit properties read the asset growthy.properties, so their
 * requests are awaited under PROPS_APP. Sends happen off the test thread, so every check waits
 * rather than reading the request list once.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.linecorp.common.android.growthy.GrowthyManager.LoginType;
import com.linecorp.common.android.growthy.stub.AnalyticsServerStandIn;
import com.linecorp.common.android.growthy.stub.AnalyticsServerStandIn.Request;
import com.linecorp.common.android.growthy.type.PresentType;
import com.linecorp.lgcorelite.LGCoreLiteConstants;
import com.linecorp.lgcorelite.LGGrowthy;
import com.linecorp.lgcorelite.util.LGResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrowthyTest {

    /** The appId of the test asset growthy.properties. */
    private static final String PROPS_APP = "propsapp";

    /**
     * Replaced in setUp; every manager and facade call in a test uses it as the context.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The server accepts again and its log is emptied, so await only sees this test's
        // requests.
        AnalyticsServerStandIn.start();
        AnalyticsServerStandIn.refuse(false);
        AnalyticsServerStandIn.requests().clear();
        // Tests start with ad tracking unlimited; the first test then flips this flag and checks
        // that the ad-track request follows it.
        AdvertisingIdClient.setLimitAdTracking(false);
        app = RuntimeEnvironment.getApplication();
        // Each test has a new app: drop the singletons that the last test left.
        setStatic(GrowthyManager.class, "sInstance", null);
        setStatic(LGGrowthy.class, "sGrowthyManager", null);
        setStatic(LGGrowthy.class, "sIsDelegateSet", false);
        setStatic(LGResourceUtil.class, "sAppContext", null);
        // Called only after sAppContext was cleared, so it holds this test's app.
        LGResourceUtil.initialize(app);
    }

    /**
     * Writes a private static field by reflection; if no field has that exact name,
     * getDeclaredField throws and setUp fails.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits for the stand-in to have answered a request of this app and path with this status. */
    private static Request await(String appId, String path, int status) throws InterruptedException {
        // Polls every 20 ms for up to 20 s. The log keeps every answered request, so a request
        // matched by an earlier await in the same test still matches later.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            for (Request request : AnalyticsServerStandIn.requests()) {
                if (request.status == status && path.equals(request.path) && appId.equals(request.appId)) {
                    return request;
                }
            }
            Thread.sleep(20);
        }
        // The message names the status, path and app that never arrived.
        throw new AssertionError("no " + status + " " + path + " for " + appId);
    }

    /**
     * Only a 200 answer counts, so the JSON parsed here is always from a request the server
     * accepted.
     */
    private static JSONObject body(String appId, String path) throws Exception {
        return new JSONObject(await(appId, path, 200).body);
    }

    /**
     * Event paths carry a JSON array of batched events instead of one object.
     */
    private static JSONArray events(String appId, String path) throws Exception {
        return new JSONArray(await(appId, path, 200).body);
    }

    /**
     * Builds the singleton with login id u2001. Its appId comes from the asset properties, so its
     * requests are awaited under PROPS_APP.
     */
    private GrowthyManager loggedIn() {
        return GrowthyManager.getInstance(app, "u2001", LoginType.LINE_LOGIN);
    }

    @Test
    public void lgGrowthyStartSendsTheSessionAndPauseSendsPlayTimeAndEvents() throws Exception {
        // Before create, both resume and pause return false.
        assertFalse(LGGrowthy.resume());
        assertFalse(LGGrowthy.pause());
        // The store's broadcast, kept by InstallReferrerReceiver for the install event.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName()).putExtra("referrer", "utm_source=test"));
        // Idling the main looper delivers the broadcast, so the referrer is stored before start
        // runs.
        shadowOf(Looper.getMainLooper()).idle();

        // Creates the facade for app startapp with login id u1001 and phase real; start then sends
        // the first-session requests checked below.
        LGGrowthy.create("startapp", "u1001", LoginType.LINE_LOGIN.getValue(), "real");
        LGGrowthy.start();

        Request heartbeat = await("startapp", "/v2/common/heartbeat", 200);
        assertEquals("", heartbeat.body);
        // The user agent has 15 semicolon-separated fields. Position 0 is the SDK version, 1
        // begins with the app id, 7 and 12 hold the login id, 9 the login type value (0 here), 11
        // the market, and 14 the core library version.
        String[] ua = heartbeat.ua.split(";");
        assertEquals(15, ua.length);
        assertEquals("Growthy/" + Constants.getVersion(), ua[0]);
        assertTrue(ua[1].startsWith("startapp/"));
        assertEquals("2", ua[2].split("/")[0]);
        assertEquals("u1001", ua[7]);
        assertEquals("0", ua[9]);
        assertEquals("gp", ua[11]);
        assertEquals("u1001", ua[12]);
        assertEquals(LGCoreLiteConstants.getVersion(), ua[14]);
        // A first start also sends new-account, a return time of 0 and the install event carrying
        // the stored referrer.
        assertEquals("", await("startapp", "/v2/common/new-account", 200).body);
        assertEquals(0, body("startapp", "/v2/common/time/return").getLong("returnTime"));
        assertEquals("utm_source=test", body("startapp", "/v2/event/install").getString("referrer"));
        // The ad-track carries the device's advertising id and its limit-ad-tracking flag.
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        JSONObject adTrack = body("startapp", "/v2/common/ad-track");
        assertEquals(adId, adTrack.getString("adTrackId"));
        assertFalse(adTrack.getBoolean("isAdTrack"));

        // The event is only queued here; pause sends it together with the play time.
        GrowthyManager.getInstance().trackCustomEvent("stage", "{\"no\":1}");
        assertTrue(LGGrowthy.pause());
        assertTrue(body("startapp", "/v2/common/time/play").getLong("playTime") >= 0);
        assertEquals("stage", events("startapp", "/v2/event").getJSONObject(0).getString("eventName"));

        // The flag changes and the log is cleared before resume, which shows that resume sends a
        // fresh ad-track. isAdTrack now follows the limit flag and reads true.
        AdvertisingIdClient.setLimitAdTracking(true);
        AnalyticsServerStandIn.requests().clear();
        assertTrue(LGGrowthy.resume());
        adTrack = body("startapp", "/v2/common/ad-track");
        assertEquals(adId, adTrack.getString("adTrackId"));
        assertTrue(adTrack.getBoolean("isAdTrack"));
    }

    @Test
    public void savedLaunchUriIsSentOnTheNextStart() throws Exception {
        // The URI is saved before create and reported on the next start as a launch event. Its
        // trtype and trid query values come out as type push and trackId 42.
        GrowthyManager.saveLaunchUri(app, Uri.parse("mygame://open?trtype=push&trid=42"));
        LGGrowthy.create("launchapp", "u1002", LoginType.GUEST_LOGIN.getValue(), "sandbox");
        LGGrowthy.start();

        JSONObject launch = body("launchapp", "/v2/event/launch");
        assertEquals("push", launch.getString("type"));
        assertEquals("42", launch.getString("trackId"));
    }

    @Test
    public void getInstanceReadsGrowthyPropertiesFromAssets() throws Exception {
        // With no explicit properties, appId comes from the asset, the login id field is empty and
        // the login type is BEFORE_LOGIN.
        GrowthyManager.getInstance(app).start();

        String[] ua = await(PROPS_APP, "/v2/common/heartbeat", 200).ua.split(";");
        assertTrue(ua[1].startsWith(PROPS_APP + "/"));
        assertEquals("", ua[7]);
        assertEquals(String.valueOf(LoginType.BEFORE_LOGIN.getValue()), ua[9]);
    }

    @Test
    public void getInstanceWithoutTheOptionalPropertiesUsesTheDefaultMarket() throws Exception {
        // The GrowthyProperty gets null as its second and fourth arguments; the market field still
        // comes out as gp.
        GrowthyManager.getInstance(app, "u2002", LoginType.LINE_LOGIN,
                new GrowthyManager.GrowthyProperty("nullsapp", null, "real", null)).start();

        assertEquals("gp", await("nullsapp", "/v2/common/heartbeat", 200).ua.split(";")[11]);
    }

    /** A context of this app whose assets are only those of the given apk, or none. */
    private Context withAssets(final String apkPath) {
        // A wrapper of the test app whose assets are replaced, used to make the properties file
        // missing or to supply a chosen one.
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Returning the wrapper itself keeps a library call to getApplicationContext on
                // these replaced assets instead of reaching the real app's.
                return this;
            }

            @Override
            public AssetManager getAssets() {
                // A new AssetManager is built on every call. With a null path it has no asset path
                // at all, so growthy.properties cannot be found.
                AssetManager assets = new AssetManager();
                if (apkPath != null) {
                    assets.addAssetPath(apkPath);
                }
                return assets;
            }
        };
    }

    @Test
    public void getInstanceThrowsForAMissingPropertiesFileOrAnUnknownPhase() throws Exception {
        try {
            // Without the file, getInstance throws IllegalStateException instead of returning a
            // manager.
            GrowthyManager.getInstance(withAssets(null));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Not Found growthy.properties", e.getMessage());
        }

        // A temporary apk holding only assets/growthy.properties with phase beta, so the file is
        // found but its phase is rejected.
        File apk = File.createTempFile("beta", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/growthy.properties"));
        zip.write("appId=betaapp\nphase=beta\n".getBytes("UTF-8"));
        zip.close();
        try {
            GrowthyManager.getInstance(withAssets(apk.getPath()));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Phase(growthy.properties) allows SANDBOX or ALPHA or REAL.", e.getMessage());
        }
    }

    @Test
    public void sendProfileSendsPlainAndOverride() throws Exception {
        GrowthyManager manager = loggedIn();
        // The second argument picks the path: false posts to /v2/profile and true to
        // /v2/profile?update. The profile may be given as a JSON string or as a JSONObject.
        manager.sendProfile("{\"level\":3}", false);
        assertEquals(3, body(PROPS_APP, "/v2/profile").getInt("level"));

        manager.sendProfile(new JSONObject().put("level", 4), true);
        assertEquals(4, body(PROPS_APP, "/v2/profile?update").getInt("level"));
    }

    @Test
    public void customEventsAreSentOnFlush() throws Exception {
        GrowthyManager manager = loggedIn();
        manager.trackCustomEvent("stage", "{\"no\":1}");
        manager.trackCustomEvent("shop", new JSONObject().put("item", "sword"));
        // Both events go out in one array, in the order they were tracked, each with its params
        // parsed as an object.
        manager.flushCustomEvents();

        JSONArray events = events(PROPS_APP, "/v2/event");
        assertEquals(2, events.length());
        assertEquals("stage", events.getJSONObject(0).getString("eventName"));
        assertEquals(1, events.getJSONObject(0).getJSONObject("params").getInt("no"));
        assertEquals("sword", events.getJSONObject(1).getJSONObject("params").getString("item"));
    }

    @Test
    public void presentSentIsSentOnFlush() throws Exception {
        GrowthyManager manager = loggedIn();
        // The sender is the logged-in id u2001, and the type is the USER present type.
        manager.trackPresentSentEvent("u3001", "gold", "daily");
        manager.flushPresentSentEvents();

        JSONObject sent = events(PROPS_APP, "/v2/event/present/send").getJSONObject(0);
        assertEquals("u2001", sent.getString("fromMid"));
        assertEquals("u3001", sent.getString("toMid"));
        assertEquals(PresentType.USER.getValue(), sent.getString("type"));
        assertEquals("gold", sent.getString("content"));
        assertEquals("daily", sent.getString("tag"));
    }

    @Test
    public void presentsReceivedFromAUserAndFromAdminAreSentOnFlush() throws Exception {
        GrowthyManager manager = loggedIn();
        manager.trackPresentReceivedEventFromUser("u3001", "gold", "daily");
        // An admin present has fromMid admin and the ADMIN type. The user present and the admin
        // present share one request, in the order they were tracked.
        manager.trackPresentReceivedEventFromAdmin("gem", "sorry");
        manager.flushPresentReceivedEvents();

        JSONArray received = events(PROPS_APP, "/v2/event/present/receive");
        assertEquals(2, received.length());
        assertEquals("u3001", received.getJSONObject(0).getString("fromMid"));
        assertEquals("u2001", received.getJSONObject(0).getString("toMid"));
        assertEquals(PresentType.USER.getValue(), received.getJSONObject(0).getString("type"));
        assertEquals("admin", received.getJSONObject(1).getString("fromMid"));
        assertEquals("u2001", received.getJSONObject(1).getString("toMid"));
        assertEquals(PresentType.ADMIN.getValue(), received.getJSONObject(1).getString("type"));
        assertEquals("gem", received.getJSONObject(1).getString("content"));
    }

    @Test
    public void sequentialEventsAreSentOnFlush() throws Exception {
        GrowthyManager manager = loggedIn();
        manager.trackSequentialEvent(GrowthyManager.SEQUENTIAL_EVENT_NAME_INITIAL,
                GrowthyManager.SEQUENTIAL_EVENT_VALUE_SPLASH);
        manager.flushSequentialEvents();

        JSONObject event = events(PROPS_APP, "/v2/event/sequence").getJSONObject(0);
        assertEquals("_ini_", event.getString("seqName"));
        assertEquals("_spl_", event.getString("seqValue"));
    }

    @Test
    public void flushAllEventsSendsEveryQueue() throws Exception {
        GrowthyManager manager = loggedIn();
        // A null params string is accepted, and the event is still sent with its name.
        manager.trackCustomEvent("stage", (String) null);
        manager.trackPresentSentEvent("u3001", "gold", "daily");
        manager.trackPresentReceivedEventFromAdmin("gem", "sorry");
        // Plain strings work as sequence name and value as well as the named constants.
        manager.trackSequentialEvent("_gl_", "_gs_");
        // One call empties all four queues, each to its own path.
        manager.flushAllEvents();

        assertEquals("stage", events(PROPS_APP, "/v2/event").getJSONObject(0).getString("eventName"));
        assertEquals("u3001", events(PROPS_APP, "/v2/event/present/send").getJSONObject(0).getString("toMid"));
        assertEquals("admin", events(PROPS_APP, "/v2/event/present/receive").getJSONObject(0).getString("fromMid"));
        assertEquals("_gs_", events(PROPS_APP, "/v2/event/sequence").getJSONObject(0).getString("seqValue"));
    }

    @Test
    public void refusedProfileAndEventsAreRetriedUntilTheServerAccepts() throws Exception {
        GrowthyManager manager = loggedIn();
        // While refused, the server answers 503. Awaiting both 503s proves the attempts were made
        // before the server accepts again.
        AnalyticsServerStandIn.refuse(true);
        manager.sendProfile("{\"level\":5}", false);
        manager.trackCustomEvent("retry", "");
        manager.flushCustomEvents();
        await(PROPS_APP, "/v2/profile", 503);
        await(PROPS_APP, "/v2/event", 503);

        // Once the server accepts, the same profile and event arrive with 200, so the failed sends
        // were kept and retried.
        AnalyticsServerStandIn.refuse(false);
        assertEquals(5, body(PROPS_APP, "/v2/profile").getInt("level"));
        assertEquals("retry", events(PROPS_APP, "/v2/event").getJSONObject(0).getString("eventName"));
    }
}
