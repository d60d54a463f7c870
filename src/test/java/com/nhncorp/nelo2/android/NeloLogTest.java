/*
 * Tests the NeloLog facade under Robolectric against LogCollectorStandIn, whose list of received
 * Thrift events the tests poll. Most tests first run an init (default, named instance or
 * annotation-driven), then log, then wait with await for the event whose errorCode field matches.
 * Field values arrive as byte buffers and are decoded as UTF-8. setUp empties the collector's
 * event list and installs a recording default uncaught-exception handler, so crash tests can check
 * that the crash was passed on. Network tests change the connectivity shadow to move NeloLog
 * between sending events and saving them to file.
 */
package com.nhncorp.nelo2.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nhncorp.nelo2.stub.LogCollectorStandIn;
import com.nhncorp.nelo2.thrift.ThriftNeloEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NeloLogTest {

    private Application app;
    /**
     * Saved so tearDown can put back the JVM-wide default handler, which init replaces with a
     * CrashHandler.
     */
    private Thread.UncaughtExceptionHandler originalHandler;
    /**
     * Set by the recording handler from setUp; crash tests use assertSame against it to prove the
     * crash handler passed on the very same throwable.
     */
    private final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();

    @Before
    public void setUp() throws Exception {
        LogCollectorStandIn.start();
        // Emptied after start so that events left from an earlier test cannot satisfy received or
        // await in this one.
        LogCollectorStandIn.events().clear();
        app = RuntimeEnvironment.getApplication();
        // Read before being overwritten below; otherwise tearDown would restore the recording
        // handler instead of the real one.
        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The app's own handler, which the crash handler must hand the crash on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Only records the throwable and returns, so a crash handed on here does not end
                // the test JVM.
                handedOn.set(e);
            }
        });
    }

    @After
    public void tearDown() {
        // Cleans up only when a log queue exists, that is, only after a test actually initialised
        // NeloLog.
        if (NeloLog.getLogQueue() != null) {
            NeloLog.cleanNeloLogOption();
        }
        NeloLog.setConfig(null);
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    private void init() {
        // Asserts that init reports success, so a failed setup fails the test here rather than at
        // a later await.
        assertTrue(NeloLog.init(app, "127.0.0.1", LogCollectorStandIn.PORT, "nelo-test", "1.0.0"));
    }

    private static String field(ThriftNeloEvent event, String key) {
        ByteBuffer value = event.getFields().get(key);
        if (value == null) {
            return null;
        }
        byte[] bytes = new byte[value.remaining()];
        // Reads through a duplicate, so the stored buffer's position stays put and a later read of
        // the same event still sees the whole value.
        value.duplicate().get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Non-blocking single scan that returns the first event whose errorCode matches, or null;
     * tests use it for absence checks and for events that must already be there.
     */
    private static ThriftNeloEvent received(String errorCode) {
        for (ThriftNeloEvent event : LogCollectorStandIn.events()) {
            if (errorCode.equals(field(event, "errorCode"))) {
                return event;
            }
        }
        return null;
    }

    /**
     * Polls every 20 ms until a 5000 ms deadline. An event that lands after 100 ms is found on
     * about the sixth check; one that never lands raises an AssertionError naming the code.
     */
    private static ThriftNeloEvent await(String errorCode) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            ThriftNeloEvent event = received(errorCode);
            if (event != null) {
                return event;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("collector did not receive " + errorCode);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Registers a Wi-Fi NetworkInfo by type, apart from the active network, so a test can make a
     * mobile network active while Wi-Fi reads as disconnected.
     */
    private void setWifi(boolean connected) {
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    /**
     * Same polling as await, but on the saved-log file size; the final assert fails if the size
     * never reached the bound within 5 s.
     */
    private static void awaitSavedSize(long atLeast) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (NeloLog.getNeloSaveLogFileSize() < atLeast && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(NeloLog.getNeloSaveLogFileSize() >= atLeast);
    }

    @Test
    public void eachLevelReachesTheCollectorWithItsFields() throws Exception {
        init();
        // Set before any log call, so every event below must carry app_ver as an extra field.
        NeloLog.putCustomMessage("app_ver", "7");
        NeloLog.debug("c-debug", "debug message");
        NeloLog.info("c-info", "info message", "here");
        NeloLog.warn(new IllegalStateException("warned"), "c-warn", "warn message");
        NeloLog.error("c-error", "error message");
        NeloLog.fatal("c-fatal", "fatal message");

        // Pairs of errorCode and the logLevel string expected for it, one for each level method
        // called above.
        String[][] expected = {{"c-debug", "DEBUG"}, {"c-info", "INFO"}, {"c-warn", "WARN"},
                {"c-error", "ERROR"}, {"c-fatal", "FATAL"}};
        for (String[] each : expected) {
            ThriftNeloEvent event = await(each[0]);
            assertEquals(each[1], field(event, "logLevel"));
            assertEquals("nelo-test", event.getProjectName());
            assertEquals("1.0.0", event.getProjectVersion());
            assertEquals("nelo2-log", event.getLogType());
            assertEquals("nelo2-android", event.getLogSource());
            assertEquals(NeloLog.getSessionID(), field(event, "SessionID"));
            assertEquals("7", field(event, "app_ver"));
            assertEquals("nelo-android-sdk-0.10.0", field(event, "NeloSDK"));
        }
        // The message goes in the body, the third info argument in the Location field, and the
        // warn exception's text in the Exception field.
        assertEquals("info message", new String(await("c-info").getBody(), StandardCharsets.UTF_8));
        assertEquals("here", field(await("c-info"), "Location"));
        assertTrue(field(await("c-warn"), "Exception").contains("warned"));
        // The first init on a device also reports the install.
        assertEquals("AppInstall", await("AppInstall").getLogType());
    }

    @Test
    public void namedInstanceSendsUnderItsOwnProject() throws Exception {
        init();
        // A second, named instance alongside the default one; its events must carry the second
        // project's name and version.
        assertTrue(NeloLog.initWithInstanceName("second", app, "127.0.0.1", LogCollectorStandIn.PORT, "second-project", "3.1"));
        NeloLog.errorWithInstanceName("second", "c-named", "named message");

        ThriftNeloEvent event = await("c-named");
        assertEquals("second-project", event.getProjectName());
        assertEquals("3.1", event.getProjectVersion());
    }

    @Test
    public void levelFilterDropsLowerLevels() throws Exception {
        init();
        // With WARN as the floor, the info call below is dropped and the warn call passes.
        NeloLog.setLogLevelFilter(Nelo2LogLevel.WARN);
        NeloLog.info("c-filtered", "below the filter");
        NeloLog.warn("c-passed", "at the filter");

        await("c-passed");
        // One sender takes the queue in order, so the earlier event would have arrived first.
        assertNull(received("c-filtered"));
    }

    @Test
    public void crashSendsFatalWithTheDump() throws Exception {
        init();
        // crash sends at FATAL with CrashDump as the log source, whatever level the ordinary calls
        // use.
        NeloLog.crash(new IllegalArgumentException("boom"), "c-crash", "crash message");

        ThriftNeloEvent event = await("c-crash");
        assertEquals("FATAL", field(event, "logLevel"));
        assertEquals("CrashDump", event.getLogSource());
        assertTrue(field(event, "Exception").contains("boom"));
        // DmpData holds both the device description (the MODEL line) and the exception's stack
        // trace.
        assertTrue(field(event, "DmpData").contains("MODEL: "));
        assertTrue(field(event, "DmpData").contains("IllegalArgumentException: boom"));
        // A dump without a handle still ends with the stack trace.
        assertTrue(new String(DeviceInfo.getDeviceInformationString(null, new IllegalStateException("no handle")),
                "UTF-8").contains("IllegalStateException: no handle"));
    }

    @Test
    public void uncaughtExceptionIsSentThenHandedOn() throws Exception {
        init();
        // No longer the recording handler from setUp, because init installed a CrashHandler in its
        // place.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        // The cause matters because the event's errorCode becomes the root cause's text,
        // "java.lang.IllegalStateException: root", which is what the lookup below searches for.
        RuntimeException crash = new RuntimeException("uncaught", new IllegalStateException("root"));

        handler.uncaughtException(Thread.currentThread(), crash);

        // Sent before the handler returns, that is before the previous handler ends the process.
        ThriftNeloEvent event = received("java.lang.IllegalStateException: root");
        // Checked with received, not await, so the event must have reached the collector before
        // uncaughtException returned.
        assertNotNull(event);
        assertEquals("FATAL", field(event, "logLevel"));
        assertTrue(field(event, "DmpData").contains("RuntimeException: uncaught"));
        assertSame(crash, handedOn.get());
    }

    @Test
    public void unsentLogsAreSavedAndResentOnFlush() throws Exception {
        init();
        // No active network: the error is saved to the file instead of being sent.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        NeloLog.error("c-offline", "no network");
        awaitSavedSize(1);
        // Remembered so that the next wait demands growth beyond this size, proving that the
        // second error was saved as well.
        long afterFirst = NeloLog.getNeloSaveLogFileSize();

        // A Wi-Fi-only mode holds logs back on a mobile network too.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        setWifi(false);
        // Set while a mobile network is active and Wi-Fi is down, so the next error is saved
        // rather than sent.
        NeloLog.setNeloSendMode(NeloSendMode.ONLY_WIFI_WITH_FILE_SAVE);
        NeloLog.error("c-wifi-only", "mobile network");
        awaitSavedSize(afterFirst + 1);
        assertNull(received("c-offline"));
        assertNull(received("c-wifi-only"));

        setWifi(true);
        // After flush the events are checked with received, not await, so the saved ones must have
        // been resent before flush returned, leaving the file empty.
        NeloLog.flush();

        assertNotNull(received("c-offline"));
        assertEquals(NeloLog.getInstance().getSessionID(), field(received("c-wifi-only"), "SessionID"));
        assertEquals(0, NeloLog.getNeloSaveLogFileSize());
    }

    @Test
    public void clearSavedFileDeletesFilesOfInstancesNoLongerRunning() throws Exception {
        // Only a named instance is running here; no default init precedes it.
        assertTrue(NeloLog.initWithInstanceName("gone", app, "127.0.0.1", LogCollectorStandIn.PORT, "gone-project", "1.0"));
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        NeloLog.errorWithInstanceName("gone", "c-gone", "saved by an instance that goes away");
        long end = System.currentTimeMillis() + 5000;
        while (NeloLog.getNeloSaveLogFileSize("gone") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The file path is kept so the test can check the file once its instance is gone.
        File orphan = new File(NeloLog.getInstance("gone").getFileHandler().getFileName());
        assertTrue(orphan.length() > 0);
        // Shuts the instance down but leaves its non-empty save file on disk.
        NeloLog.cleanNeloLogOption();

        init();
        // Run from a fresh default instance, it still deletes the file left by the instance that
        // no longer runs.
        assertTrue(NeloLog.clearSavedNeloLogFile());
        assertFalse(orphan.exists());
    }

    /**
     * The Config annotation swaps the Robolectric application for NeloConfTestApplication, so
     * init(app) takes the collector, port, project and log type from its NeloConf annotation.
     */
    @Test
    @Config(application = NeloConfTestApplication.class)
    public void initFromNeloConfAnnotation() throws Exception {
        assertTrue(app instanceof NeloConfTestApplication);
        assertTrue(NeloLog.init(app));
        NeloLog.info("c-conf", "configured by annotation");

        ThriftNeloEvent event = await("c-conf");
        assertEquals("conf-project", event.getProjectName());
        assertEquals("2.0", event.getProjectVersion());
        assertEquals("conf-type", event.getLogType());
    }

    /**
     * In DIALOG mode the crash handler starts CrashReportDialog instead of sending. This helper
     * fires the handler, checks the started Intent, builds that activity and idles the main looper
     * so the dialog exists before it returns the latest one.
     */
    private AlertDialog crashDialogFor(RuntimeException crash) {
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CrashReportDialog.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(CrashReportDialog.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void crashDialogSendsOnOkOnly() throws Exception {
        init();
        NeloLog.setCrashMode(CrashReportMode.DIALOG);

        RuntimeException cancelled = new RuntimeException("cancelled crash");
        // The negative button passes the crash on to the previous handler and sends nothing, as
        // the final assert shows.
        crashDialogFor(cancelled).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(cancelled, handedOn.get());

        // The positive button sends the crash. Its errorCode is the exception message, "reported
        // crash", and its body is the exception's full text.
        crashDialogFor(new RuntimeException("reported crash")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ThriftNeloEvent event = await("reported crash");
        assertEquals("FATAL", field(event, "logLevel"));
        assertEquals(NeloLog.getSessionID(), field(event, "SessionID"));
        assertEquals("java.lang.RuntimeException: reported crash", new String(event.getBody(), StandardCharsets.UTF_8));
        // Checked last: the later crash has already arrived, and one sender delivers events in
        // order, so the cancelled one would have come first.
        assertNull(received("cancelled crash"));
    }

    @Test
    public void sendLogcatRunsToItsEnd() throws Exception {
        init();
        // The logcat buffers are attached as the LogcatMain, LogcatRadio and LogcatEvents fields
        // of this one event.
        NeloLog.sendLogcat("c-logcat", "with logcat");
        NeloLog.info("c-after", "without logcat");

        // The JVM has no logcat, so each buffer reads as "-".
        ThriftNeloEvent event = await("c-logcat");
        assertEquals("-", field(event, "LogcatMain"));
        assertEquals("-", field(event, "LogcatRadio"));
        assertEquals("-", field(event, "LogcatEvents"));
        // The following event has no logcat fields, so the attachment applies only to the
        // sendLogcat call.
        assertNull(field(await("c-after"), "LogcatMain"));
        // There is no logcat to clear on the JVM, so clearLogcat reports false.
        assertFalse(NeloLog.clearLogcat());
    }
}
