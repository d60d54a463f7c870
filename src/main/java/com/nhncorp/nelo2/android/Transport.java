/*
 * Holds one project's logging settings in a NeloHandle and turns them into NeloEvent objects
 * filled with device, network, custom and exception details. sendNeloEvent serializes sends with a
 * lock, builds a Nelo2ConnectorFactory the first time it is needed, and either hands the event to
 * a connector or, when NetworkUtil says sending is not allowed, saves it through the named NeloLog
 * instance's FileHandler. The crash report methods build an event the same way and then either put
 * it on NeloLog's log queue or return it to the caller. The constructor rejects a bad version
 * string before any other state is set, and the factory is built once from the server and port
 * known at that time.
 */
package com.nhncorp.nelo2.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.nhncorp.nelo2.android.errorreport.BrokenInfo;
import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.nhncorp.nelo2.android.util.ExpiredMemoryCache;
import com.nhncorp.nelo2.android.util.IOUtils;
import com.nhncorp.nelo2.android.util.NetworkUtil;
import com.nhncorp.nelo2.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * JAVA 용 나일로 핸들러 클래스.
 */
public class Transport {
    private static final String TAG = "[NELO2] Transport";

    /**
     * Shared settings record that every getter, setter and event builder reads or writes;
     * setHandle swaps the whole record at once.
     */
    private NeloHandle handle;


    /**
     * Stays null until initConnectorFactory runs, and is created at most once because that method
     * returns early when it is already set.
     */
    private Nelo2ConnectorFactory connectorFactory = null;

    /*
     * 로그 전송 포트 .
     */
    private int port = Nelo2Constants.SERVER_PORT_THRIFT;

    /*
     * 연결 timeout 설정.
     */
    private int timeout = 10000;
    /*
     * debug mode 설정.
     */
    private boolean debug = false;


    /**
     * When set, each crash report method attaches a dump of the matching logcat buffer (main,
     * radio or events) as a system message.
     */
    private boolean enableLogcatMain = false;
    private boolean enableLogcatRadio = false;
    private boolean enableLogcatEvents = false;

    /**
     * Written into every event as the "Rooted" or "Not Rooted" system message.
     */
    private boolean isRooted = false;

    /**
     * Kept in step with handle.neloSendMode by setNeloSendMode; sendNeloEvent reads this copy to
     * choose between sending and saving.
     */
    private NeloSendMode neloSendMode = NeloSendMode.ALL;

    /**
     * Carrier, country code and locale stay "Unknown" until their setters run, and getNeloEvent
     * copies them into every event.
     */
    private String carrier = "Unknown";


    private String countryCode = "Unknown";


    private String locale = "Unknown";


    /**
     * Names the NeloLog instance whose FileHandler and max file size are used when an event must
     * be saved to the device; the Throwable crash overloads also stamp it on the event.
     */
    private String instancename = "NELO_Default";

    /**
     * ExpiredMemoryCache to prevent frequently calling network related API.
     */
    private final ExpiredMemoryCache<String,String> expiredMemoryCache;

    /**
     * Serializes sendNeloEvent across threads. It is reentrant, so the retry call made from inside
     * the catch block can lock again while the first call still holds it, and each level's finally
     * releases one hold.
     */
    private Lock sendLock = new ReentrantLock();

    /**
     * Turned into a Charset by Charset.forName when the connector factory is built.
     */
    private String charsetName = "UTF-8";

    /**
     * Validation comes first, so an invalid version throws before debug is set or any handle field
     * is written.
     */
    public Transport(Context context, String projectName, String projectVersion, String reportServer, int serverPort, String userId, String neloInstallId, String sessionID, boolean debug) throws Nelo2Exception {
        handle = new NeloHandle();
        versionStringCheck(projectVersion);
        this.debug = debug;

        printDebugMessage("[Transport] start create");

        handle.projectName = projectName;
        handle.projectVersion = projectVersion;
        handle.reportServer = reportServer;
        handle.reportPort = serverPort;
        handle.userId = userId;
        handle.sessiodID = sessionID;
        handle.neloInstallId = neloInstallId;
        handle.androidContext = context;

        // Caches the device IP address that getNeloEvent stores under the key "host".
        expiredMemoryCache = new ExpiredMemoryCache<String, String>(10000L , 500L);

        // Builds the factory from the constructor's server and port; later calls to
        // setReportServerAddress or setReportServerPort change only the handle, not this factory.
        initConnectorFactory(reportServer, serverPort, debug);
        printDebugMessage("[Transport] initConnectorFactory finish");
    }


    public NeloHandle getHandle() {
        return handle;
    }

    /**
     * Replacing the handle does not rebuild the connector factory, which keeps the address it was
     * built with.
     */
    public void setHandle(NeloHandle handle) {
        this.handle = handle;
    }

    private void initConnectorFactory(String reportServer, int serverOpenPort, boolean debug) {
        // Locking on this instance stops two threads that both see a null factory from each
        // creating one.
        synchronized (this) {
            if (connectorFactory != null) {
                printDebugMessage("[Transport] initConnectorFactory : connectorFactory is not null");
                return;
            }

            String serverAddress = "127.0.0.1";
            int serverPort = port;

            if (reportServer != null && reportServer.length() > 0) {
                serverAddress = reportServer;
            }

            if (serverOpenPort > 0) {
                serverPort = serverOpenPort;
            }

            connectorFactory = new Nelo2ConnectorFactory(serverAddress, serverPort, Charset.forName(charsetName), timeout, "thrift");
            connectorFactory.setDebug(debug);
            printDebugMessage("[Transport] initConnectorFactory : ThriftConnectorFactory created");
        }
    }

    /**
     * Writes both the handle copy and the field so that code reading either one sees the same
     * mode.
     */
    public void setNeloSendMode(NeloSendMode mode) {
        handle.neloSendMode = mode;
        neloSendMode = mode;
    }

    public NeloSendMode getNeloSendMode() {
        return neloSendMode;
    }

    public String getInstancename() {
        return instancename;
    }

    public void setInstancename(String instancename) {
        this.instancename = instancename;
    }


    public void sendNeloEventList(List<NeloEvent> eventList) {

    }

    /**
     * Passing true allows exactly one retry after a Nelo2Exception.
     */
    public void sendNeloEvent(NeloEvent event) {
        sendNeloEvent(event , true);
    }

    /**
     * Checks the event, the factory and the project fields, then either saves the event to the
     * device or sends it through a fresh connector. A Nelo2Exception raised anywhere inside
     * triggers one recursive retry when retry is true; any other exception is only logged. Nothing
     * is rethrown to the caller.
     */
    public void sendNeloEvent(NeloEvent event, boolean retry) {
        Nelo2Connector connector = null;

        sendLock.lock();

        try {

            // A null event throws here, so with retry true the method calls itself again with the
            // same null, fails a second time and logs the error.
            if (event == null) {
                Log.e(TAG, "[Transport] sendNeloEvent : logData is null");
                throw new Nelo2Exception("Log Information is null.");
            }

            // Builds the factory lazily from the handle's current server and port if the
            // constructor did not leave one.
            if(connectorFactory == null) {
                Log.w(TAG, "[Transport] sendNeloEvent : connectorFactory is null");
                initConnectorFactory(handle.reportServer, handle.reportPort, debug);
            }

            if(connectorFactory == null) {
                Log.e(TAG, "[Transport] sendNeloEvent : connectorFactory create failed");
                throw new Nelo2Exception("connectorFactory is null");
            }

            // Only the name and version are checked here; the server, port and user id checks live
            // in handleCheck, which the crash report methods call.
            if (handle.projectName == null || handle.projectVersion == null) {

                Log.e(TAG, "[Transport] sendNeloEvent : required field is missing > projectName : " + handle.projectName + " / projectVersion : " + handle.projectVersion);

                throw new Nelo2Exception("Project Information is null");
            }

            printDebugMessage("[Transport] check network and nelo send mode : " + getNeloSendMode());

            // When the network or send mode does not allow sending, the event is saved to a file
            // or dropped, and the method returns without reaching the connector or the retry path.
            if (!NetworkUtil.checkNeloCanSendLog(handle.androidContext, getNeloSendMode())) { // 전송할 수 없는 경우 저장함.

                if (getNeloSendMode() != NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE) { // WifiOnly(no save) 가 아닌 경우에만 파일로 저장

                    printDebugMessage("[Transport] getNeloSendMode() != NeloSendMode.ONLY_WIFI_WITHOUT_FILE_SAVE ");

                    // The max file size is re-read from NeloLog before every save, so a changed
                    // limit applies to the next saved event.
                    FileHandler neloFileHandler = NeloLog.getInstance(instancename).getFileHandler();

                    neloFileHandler.setMaxFileSize(NeloLog.getMaxFileSize(instancename));

                    neloFileHandler.saveNeloEventToDevice(event);
                }

                return;
            }

            // A null connector makes the method end quietly: nothing is sent and no exception is
            // raised.
            connector = connectorFactory.getConnector();

            if(connector != null) {

                // The project name and version are overwritten at send time, so the handle's
                // current values replace whatever the event was built with.
                event.setProjectName(handle.projectName);
                event.setProjectVersion(handle.projectVersion);

                connector.sendMessage(event, retry);

                printDebugMessage("[Transport] sending log data  [server : " + handle.reportServer + " / port : "
                        + handle.reportPort + "] :  \n" + event);

            }



        } catch (Nelo2Exception e) {

            // The nested call runs while this call still holds sendLock, and this call's connector
            // is closed only after the nested call returns.
            if(retry) {
                printDebugMessage("[NELO2] sendNeloEvent Retry (" + System.currentTimeMillis() + ") : Error Occur Retry to Send log..   \n" + e.getMessage());
                sendNeloEvent(event , false);
            } else {
                Log.e(TAG, "[NELO2] sendNeloEvent (" + System.currentTimeMillis() + ") : Retry Error..   \n" + e.getMessage());
            }

        } catch (Exception e) {
            // Covers every non-Nelo2Exception failure; these are logged without a retry.
            Log.e(TAG, "[NELO2] (" + System.currentTimeMillis() + ") : error occurred.." + e.toString() + " / message : " + e.getMessage());
        } finally {

            // The connector is closed and the lock released on every path, including the early
            // return in the save-to-file branch.
            if (null != connector) {
                connector.close();
            }

            sendLock.unlock();
        }
    }


    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Rejects null or empty values; only the handle changes, so an already built connector factory
     * keeps sending to its earlier address.
     */
    public boolean setReportServerAddress(String serverAddress) throws Nelo2Exception {

        if (serverAddress == null || serverAddress.length() == 0) {
            throw new Nelo2Exception("Report server address is invalid");
        }

        handle.reportServer = serverAddress;
        return true;
    }

    public String getReportServerAddress() {
        return handle.reportServer;
    }

    /**
     * Accepts 1 through 65535; for example 0 or 70000 is logged and thrown.
     */
    public boolean setReportServerPort(int serverPort) throws Nelo2Exception {

        if (serverPort <= 0 || serverPort > 65535) {
            Log.e(TAG, "[Transport] setReportServerPort : Report server port is invalid > " + serverPort);
            throw new Nelo2Exception("Report server port is invalid");
        }

        handle.reportPort = serverPort;
        return true;
    }

    public int getReportServerPort() {
        return handle.reportPort;
    }

    /**
     * An empty id is rejected here, while handleCheck instead replaces an empty id with "-".
     */
    public boolean setUserID(String userID) throws Nelo2Exception {

        if (userID == null || userID.length() == 0) {
            Log.e(TAG, "[Transport] setUserID : User id is invalid > " + userID);
            throw new Nelo2Exception("User id is invalid");
        }

        handle.userId = userID;
        return true;
    }

    public String getUserID() {
        return handle.userId;
    }


    /**
     * Zero is accepted; the value goes into handle.timeOut, which handleCheck checks, not into the
     * timeout used to build the connector factory.
     */
    public boolean setTimeout(int timeout) throws Nelo2Exception {

        if (timeout < 0) {
            Log.e(TAG, "[Transport] setTimeout : Timeout is invalid > " + timeout);
            throw new Nelo2Exception("Timeout is invalid");
        }

        handle.timeOut = timeout;
        return true;
    }

    public int getTimeout() {
        return handle.timeOut;
    }


    /**
     * Returns the same handle object as getHandle.
     */
    public NeloHandle getNeloHandle() {
        return handle;
    }


    /**
     * Runs Nelo2GetLogcatInfo for one buffer name and blocks the calling thread on get() until the
     * task finishes. A null result becomes "-", and an interruption or task failure is logged and
     * also returns "-".
     */
    public String getLogcatInfo(String buffer) {
        try {
            String result = new Nelo2GetLogcatInfo().execute(buffer).get();
            return StringUtils.defaultIsNull(result, "-");
        } catch (InterruptedException e) {
            Log.w(TAG, "[getLogcatInfo] InterruptedException occur : " + e);
        } catch (ExecutionException e) {
            Log.w(TAG, "[getLogcatInfo] ExecutionException occur : " + e);
        }

        return "-";
    }

    /**
     * Validates the handle, builds the base event from the BrokenInfo's throwable, adds device
     * data, session and optional logcat dumps, then puts it on NeloLog's log queue. It returns
     * true once the event is queued; every failure is thrown. Unlike the Throwable overload, this
     * one does not set the instance name on the event.
     */
    public boolean sendCrashReport(Nelo2LogLevel errorLevel, String errorLocation, String errorComment, String errorBody, byte[] fileData, String sessionID, BrokenInfo brokenInfo) throws Nelo2Exception, IOException, ClassNotFoundException {

        handleCheck();
        printDebugMessage("[Transport] sendCrashReport start");
        NeloEvent event = getNeloEvent(StringUtils.defaultIsNull(errorBody, "Nelo Crash Log"), errorLevel.name(), errorComment, errorLocation, System.currentTimeMillis() , brokenInfo.getThrowable());

        // DeviceInfo returns bytes, which are decoded as UTF-8 into the "DmpData" system message.
        event.putSystemMessage("DmpData", new String(DeviceInfo.getDeviceInformationString(getNeloHandle(), brokenInfo.getThrowable()), "UTF-8"));
        // Overrides the log source that getNeloEvent set from getLogSource.
        event.setLogSource("CrashDump");

        // getNeloEvent already stored handle.sessiodID under "SessionID"; a non-null argument
        // replaces that value.
        if (sessionID != null) {
            event.putSystemMessage("SessionID", StringUtils.defaultIsNull(sessionID, "-"));
        }
        printDebugMessage("[Transport] sendCrashReport after set ThriftNeloEvent");

        if (enableLogcatMain) event.putSystemMessage("LogcatMain", getLogcatInfo("main"));
        if (enableLogcatRadio) event.putSystemMessage("LogcatRadio", getLogcatInfo("radio"));
        if (enableLogcatEvents) event.putSystemMessage("LogcatEvents", getLogcatInfo("events"));
        printDebugMessage("[Transport] sendCrashReport after set Logcat");


        // Crash events go onto the shared queue rather than through sendNeloEvent, so this method
        // does not take sendLock.
        NeloLog.getLogQueue().put(event);

        return true;
    }

    /**
     * Same steps as the BrokenInfo overload, using the Throwable directly and also setting the
     * event's instance name.
     */
    public boolean sendCrashReport(Nelo2LogLevel errorLevel, String errorLocation, String errorComment, String errorBody, byte[] fileData, String sessionID, Throwable t) throws Nelo2Exception, IOException, ClassNotFoundException {

        handleCheck();
        printDebugMessage("[Transport] sendCrashReport start");
        NeloEvent event = getNeloEvent(StringUtils.defaultIsNull(errorBody, "Nelo Crash Log"), errorLevel.name(), errorComment, errorLocation, System.currentTimeMillis() , t);
        event.setInstanceName(getInstancename());
        event.putSystemMessage("DmpData", new String(DeviceInfo.getDeviceInformationString(getNeloHandle(), t), "UTF-8"));
        event.setLogSource("CrashDump");

        if (sessionID != null) {
            event.putSystemMessage("SessionID", StringUtils.defaultIsNull(sessionID, "-"));
        }

        printDebugMessage("[Transport] sendCrashReport after set ThriftNeloEvent");

        if (enableLogcatMain) {
            event.putSystemMessage("LogcatMain", getLogcatInfo("main"));
        }

        if (enableLogcatRadio) {
            event.putSystemMessage("LogcatRadio", getLogcatInfo("radio"));
        }

        if (enableLogcatEvents) {
            event.putSystemMessage("LogcatEvents", getLogcatInfo("events"));
        }

        printDebugMessage("[Transport] sendCrashReport after set Logcat");


        NeloLog.getLogQueue().put(event);

        return true;
    }


    /**
     * Builds the same event as the matching sendCrashReport overload but returns it instead of
     * queueing it, leaving delivery to the caller.
     */
    public NeloEvent getCrashReport(Nelo2LogLevel errorLevel, String errorLocation, String errorComment, String errorBody, byte[] fileData, String sessionID, BrokenInfo brokenInfo) throws Nelo2Exception, IOException, ClassNotFoundException {

        handleCheck();
        printDebugMessage("[Transport] sendCrashReport start");
        NeloEvent event = getNeloEvent(StringUtils.defaultIsNull(errorBody, "Nelo Crash Log"), errorLevel.name(), errorComment, errorLocation, System.currentTimeMillis() , brokenInfo.getThrowable());

        event.putSystemMessage("DmpData", new String(DeviceInfo.getDeviceInformationString(getNeloHandle(), brokenInfo.getThrowable()), "UTF-8"));
        event.setLogSource("CrashDump");

        if (sessionID != null) {
            event.putSystemMessage("SessionID", StringUtils.defaultIsNull(sessionID, "-"));
        }
        printDebugMessage("[Transport] sendCrashReport after set ThriftNeloEvent");

        if (enableLogcatMain) event.putSystemMessage("LogcatMain", getLogcatInfo("main"));
        if (enableLogcatRadio) event.putSystemMessage("LogcatRadio", getLogcatInfo("radio"));
        if (enableLogcatEvents) event.putSystemMessage("LogcatEvents", getLogcatInfo("events"));
        printDebugMessage("[Transport] sendCrashReport after set Logcat");


        return event;
    }

    /**
     * Same as the Throwable sendCrashReport, including the instance name, but returns the event
     * without queueing it.
     */
    public NeloEvent getCrashReport(Nelo2LogLevel errorLevel, String errorLocation, String errorComment, String errorBody, byte[] fileData, String sessionID, Throwable t) throws Nelo2Exception, IOException, ClassNotFoundException {

        handleCheck();
        printDebugMessage("[Transport] sendCrashReport start");
        NeloEvent event = getNeloEvent(StringUtils.defaultIsNull(errorBody, "Nelo Crash Log"), errorLevel.name(), errorComment, errorLocation, System.currentTimeMillis() , t);
        event.setInstanceName(getInstancename());
        event.putSystemMessage("DmpData", new String(DeviceInfo.getDeviceInformationString(getNeloHandle(), t), "UTF-8"));
        event.setLogSource("CrashDump");

        if (sessionID != null) {
            event.putSystemMessage("SessionID", StringUtils.defaultIsNull(sessionID, "-"));
        }

        printDebugMessage("[Transport] sendCrashReport after set ThriftNeloEvent");

        if (enableLogcatMain) {
            event.putSystemMessage("LogcatMain", getLogcatInfo("main"));
        }

        if (enableLogcatRadio) {
            event.putSystemMessage("LogcatRadio", getLogcatInfo("radio"));
        }

        if (enableLogcatEvents) {
            event.putSystemMessage("LogcatEvents", getLogcatInfo("events"));
        }

        printDebugMessage("[Transport] sendCrashReport after set Logcat");

        return event;
    }


    /**
     * Throws on an empty server, a port of 0 or below, an empty project name or a negative
     * timeout. An empty user id is not an error: it is replaced with "-" in the handle itself, so
     * the change lasts beyond this call.
     */
    private void handleCheck() throws Nelo2Exception {

        if (TextUtils.isEmpty(handle.reportServer)) {
            throw new Nelo2Exception("Report Server address is invalid");
        }

        if (handle.reportPort <= 0) {
            throw new Nelo2Exception("Report Server port is invalid");
        }

        if (TextUtils.isEmpty(handle.projectName)) {
            throw new Nelo2Exception("Application id is invalid");
        }

        if (handle.timeOut < 0) {
            throw new Nelo2Exception("Timeout is negative");
        }

        if (TextUtils.isEmpty(handle.userId)) {
            handle.userId = "-";
        }

    }

    /**
     * Null or empty throws before charAt(0) is read. The first character must pass
     * StringUtils.isAlNum, and every later one must either be '.' or pass isAlNum.
     */
    private void versionStringCheck(String version) throws Nelo2Exception {
        if (TextUtils.isEmpty(version)) {
            throw new Nelo2Exception("Version string is invalid.");
        }
        if (!StringUtils.isAlNum(version.charAt(0))) {
            throw new Nelo2Exception("Version string is invalid.");
        }

        char c;
        for (int i = 1; i < version.length(); ++i) {
            c = version.charAt(i);
            if ('.' != c && !StringUtils.isAlNum(c)) {
                throw new Nelo2Exception("Version string is invalid.");
            }
        }

        return;
    }

    public boolean setLogType(String logType) throws Nelo2Exception {
        if (logType == null || logType.length() == 0) {
            throw new Nelo2Exception("Log Type  is invalid");
        }

        handle.logType = logType;

        return true;
    }

    /**
     * An unset or empty source reads as "nelo2-android", and getNeloEvent copies that onto every
     * event.
     */
    public String getLogSource() {

        if (TextUtils.isEmpty(handle.logSource)) {
            return "nelo2-android";
        } else {
            return handle.logSource;
        }

    }


    public boolean setLogSource(String logSource) throws Nelo2Exception {

        if (logSource == null || logSource.length() == 0) {
            throw new Nelo2Exception("Log Source  is invalid");
        }

        handle.logSource = logSource;

        return true;
    }

    /**
     * An unset or empty type reads as "nelo2-log".
     */
    public String getLogType() {
        if (TextUtils.isEmpty(handle.logType)) {
            return "nelo2-log";
        } else {
            return handle.logType;
        }
    }

    /**
     * The map is created on the first put. A repeated key replaces the earlier value, and a null
     * value is stored as given. Entries are copied into every event that getNeloEvent builds
     * afterward.
     */
    public boolean putCustomMessage(String key, String value) throws Nelo2Exception {
        if (TextUtils.isEmpty(key)) {
            throw new Nelo2Exception("CustomMessage Key is invalid");
        }

        if (handle.customMessage == null) {
            handle.customMessage = new HashMap<String, String>();
        }
        handle.customMessage.put(key, value);

        return true;
    }

    /**
     * Returns the handle's own map, not a copy, and returns null until the first putCustomMessage.
     */
    public HashMap<String, String> getCustomMessage() {
        return handle.customMessage;
    }

    /**
     * Empties the map but keeps it, so later puts reuse the same object.
     */
    public void clearCustomMessage() {
        if (handle.customMessage != null) {
            handle.customMessage.clear();
        }
    }

    public void removeCustomMessageInternal(String key) {
        if (handle.customMessage != null) {
            handle.customMessage.remove(key);
        }
    }

    /**
     * Needs a handle with a context; otherwise it throws. It fills project, type, source, host,
     * body and time, then a fixed set of system messages, then exception details, then custom
     * messages. "Location" is first written from the argument and, when that is null and a
     * throwable with frames is given, overwritten with the top stack frame.
     */
    public NeloEvent getNeloEvent(String message, String errorLevel, String errorCode, String location , long sendTime, Throwable t) throws Nelo2Exception {
        if (handle != null && handle.androidContext != null) {
            NeloEvent event = new NeloEvent();
            event.setProjectName(handle.projectName);
            event.setProjectVersion(handle.projectVersion);

            event.setLogType(getLogType());
            event.setLogSource(getLogSource());

            // IP 주소 조회 결과는 Cache 를 사용함.
            String cacheResult = expiredMemoryCache.get("host");
            // On a cache miss the IP is looked up through NetworkUtil and stored, so calls that
            // follow soon after reuse it.
            if(cacheResult == null) {
                cacheResult = NetworkUtil.getCurrentNetworkIPAddress(handle.androidContext);
                expiredMemoryCache.put("host", cacheResult);
            }
            event.setHost(cacheResult);

            event.setBody(message);

            event.setSendTime(sendTime);

            event.putSystemMessage("logLevel", errorLevel);
            event.putSystemMessage("errorCode", errorCode);
            event.putSystemMessage("UserId", getUserID());

            event.putSystemMessage("Location" , location);
            event.putSystemMessage("SessionID", handle.sessiodID);
            event.putSystemMessage("NeloInstallID", handle.neloInstallId);
            event.putSystemMessage("Platform", "Android " + Build.VERSION.RELEASE);
            event.putSystemMessage("DeviceModel", Build.MODEL);
            event.putSystemMessage("NeloSDK", "nelo-android-sdk-0.10.0");
            event.putSystemMessage("NetworkType", NetworkUtil.getCurrentNetwork(handle.androidContext));
            event.putSystemMessage("Rooted", isRooted() ? "Rooted" : "Not Rooted");

            event.putSystemMessage("Carrier", getCarrier());
            event.putSystemMessage("CountryCode", getCountryCode());
            event.putSystemMessage("Locale", getLocale());

            // Adds the full stack trace text and a cause string; both are skipped when no
            // throwable is given.
            if (t != null) {
                event.putSystemMessage("Exception", getStackTrace(t));
                event.putSystemMessage("Cause", getCause(t));

                    // For example, a null location with a throwable thrown in Foo.bar records that
                    // frame's toString, such as "Foo.bar(Foo.java:10)".
                    if(location == null) {
                        if(t.getStackTrace() != null && t.getStackTrace().length > 0) {
                            event.putSystemMessage("Location" ,  t.getStackTrace()[0].toString());
                        }
                    }
            }

            // Copies each key at build time, so later changes to the handle's map do not reach
            // events that were already built.
            if (handle.customMessage != null) {
                for(String key : handle.customMessage.keySet()) {
                    event.putCustomMessage(key, handle.customMessage.get(key));
                }
            }
            return event;
        } else {
            Log.e(TAG, "[Transport] getThriftNeloEvent : Nelo Handle / Context is null");
            throw new Nelo2Exception("[Init Error]", " Nelo Handle / Context is null");
        }
    }

    /**
     * Uses the direct cause's toString when there is one, otherwise the throwable's own message,
     * which may be null.
     */
    private String getCause(Throwable t) {
        if (t.getCause() != null) {
            return t.getCause().toString();
        } else {
            return t.getMessage();
        }
    }
    /**
     * Captures printStackTrace output, which includes the "Caused by" chain, as one string.
     */
    public String getStackTrace(Throwable t) {
        StringWriter w = new StringWriter();
        t.printStackTrace(new PrintWriter(w));

        return w.toString();
    }

    public void setEnableLogcatMain(boolean enabled) {
        this.enableLogcatMain = enabled;
    }

    public void setEnableLogcatRadio(boolean enabled) {
        this.enableLogcatRadio = enabled;
    }

    public void setEnableLogcatEvents(boolean enabled) {
        this.enableLogcatEvents = enabled;
    }


    public boolean isRooted() {
        return isRooted;
    }

    public void setRooted(boolean isRooted) {
        this.isRooted = isRooted;
    }


    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getCarrier() {
        return carrier;
    }


    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Background task that runs the logcat command for one buffer and returns its whole output as
     * text, or "-" when nothing could be read.
     */
    public class Nelo2GetLogcatInfo extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            Process process = null;
            BufferedReader bufferedReader = null;
            try {

                // Exactly one buffer name is expected; any other count returns null, which
                // getLogcatInfo turns into "-".
                if (params == null || params.length != 1) {
                    Log.e(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : parameter length is not 1 > " + params.length);

                    return null;
                }

                String buffer = params[0];

                StringBuffer sb = new StringBuffer();
                // -b selects the buffer, -d dumps what is there and exits instead of following, -v
                // threadtime sets the line format, and *:D keeps debug level and above from every
                // tag.
                process = Runtime.getRuntime().exec("logcat -b " + buffer + " -d -v threadtime *:D");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String readLogcat = "";

                // readLine strips line endings, so each line gets "\n" back to keep the dump's
                // layout.
                while ((readLogcat = bufferedReader.readLine()) != null) {
                    sb.append(readLogcat).append("\n");
                }

                // Empty output is only logged and falls through to the final "-".
                if (sb.length() > 0) {
                    return sb.toString();
                } else {
                    Log.w(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : [" + buffer + "] read size :  " + sb.length());
                }

            } catch (IOException e) {

                Log.e(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : get logcat info failed IOException> " + e.toString() + " / " + e.getMessage());

            } catch (Exception e) {

                Log.e(TAG, "[Nelo2GetLogcatInfo] Nelo2GetLogcatInfo : get logcat info failed IOException> " + e.toString() + " / " + e.getMessage());
            } finally {
                // Runs on success and failure alike, closing the reader and destroying the logcat
                // process.
                IOUtils.closeQuietly(bufferedReader);
                if (process != null) {
                    process.destroy();
                }
            }

            return "-";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Writes to Log.d only when debug was true at construction.
     */
    private void printDebugMessage(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }


    /**
     * Builds a multi-line text of the transport's settings, one field per line, including the
     * handle's own string form.
     */
    protected String checkParams() {
        return "Transport{" +
                "handle=" + handle + "\n" +
                ", port=" + port +  "\n" +
                ", timeout=" + timeout + "\n" +
                ", debug=" + debug + "\n" +
                ", enableLogcatMain=" + enableLogcatMain + "\n" +
                ", enableLogcatRadio=" + enableLogcatRadio + "\n" +
                ", enableLogcatEvents=" + enableLogcatEvents + "\n" +
                ", isRooted=" + isRooted + "\n" +
                ", neloSendMode=" + neloSendMode + "\n" +
                ", carrier='" + carrier + '\'' + "\n" +
                ", countryCode='" + countryCode + '\'' + "\n" +
                ", locale='" + locale + '\'' + "\n" +
                ", instancename='" + instancename + '\'' + "\n" +
                ", charsetName='" + charsetName + '\'' + "\n" +
                '}';
    }

}
