/*
 * Holds the settings and runtime state of one named logging instance and turns logging calls into
 * events on a shared queue. init loads or creates an encrypted install id file in the app's files
 * directory, builds a Transport and a FileHandler from the settings stored so far, and may emit an
 * install entry or a session-created entry. Every send path checks initialization, the enable flag
 * and the level filter. It then asks the transport to build a NeloEvent, tags it with the instance
 * name and puts it on NeloLog's queue. flush drains that queue and this instance's saved logs.
 */
package com.nhncorp.nelo2.android;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.nhncorp.nelo2.android.errorreport.BrokenInfo;
import com.nhncorp.nelo2.android.exception.Nelo2Exception;
import com.nhncorp.nelo2.android.util.AndroidUtil;
import com.nhncorp.nelo2.android.util.IOUtils;
import com.nhncorp.nelo2.android.util.Nelo2Security;
import com.nhncorp.nelo2.android.util.NetworkUtil;
import com.nhncorp.nelo2.android.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

/**
 * Nelo2 Instance management class.
 */
public class NeloLogInstance {
    /**
     * A custom message key must start with a letter, then hold only letters, digits, underscores
     * or hyphens. checkCustomMessageKey applies it with matches(), so the whole key must fit:
     * "user_id" and "a-1" pass, while "1abc", "_x" and "my key" fail.
     */
    public final String regex = "[a-zA-Z]+[a-zA-Z0-9_-]*";
    public final Pattern pattern = Pattern.compile(regex);
    /**
     * Prefix for every Android log line written by this class, including those from the inner
     * LogCatClearAsyncTask.
     */
    private final String TAG = "[NELO2] NeloLog";

    private String projectName = null;
    private String projectVersion = null;
    /**
     * Filled lazily by getSessionID or replaced by setSessionID; init always sets a fresh
     * uppercased value before building the transport.
     */
    private String sessionID = null;
    private Application androidApplication = null;
    private Context androidContext = null;
    /**
     * Replaced by the nickName given to init. Each event is tagged with it at send time, and flush
     * uses an event's tag to look up the transport that sends it.
     */
    private String instanceName = "NELO_Default";
    /**
     * Created only by initInternal. Null before init, so setters that forward to it check for null
     * and only store their value until then.
     */
    private Transport transport = null;
    private FileHandler fileHandler = null;
    /**
     * Becomes true after the session-created entry is sent, so a later init of this same object
     * does not send it again.
     */
    private boolean sendSessionLog = false;
    /**
     * Set to true near the start of initInternal and never reset here. initCheck throws for every
     * public path until it is true.
     */
    private boolean isInitialized = false;


    /**
     * These nullable wrappers mean "not set yet": each matching getter returns the stored value,
     * or the Nelo2Constants default while the field is still null.
     */
    private Boolean nelo2Enable = null;
    private Boolean debug = null;
    private Boolean enableLogcatMain = null;
    private Boolean enableLogcatRadio = null;
    private Boolean enableLogcatEvents = null;
    private Boolean sendInitLog = null;

    /**
     * Null means the default filter from Nelo2Constants. Several paths replace it with DEBUG for a
     * moment and then restore whatever value getLogLevelFilter returned before.
     */
    private Nelo2LogLevel logLevelFilter = null;

    private NeloSendMode neloSendMode = null;

    private CrashReportMode crashReportMode = null;

    /**
     * Kept here so a size set before init reaches the FileHandler when initInternal creates it.
     * After that, the handler's own value is what getMaxFileSize reports.
     */
    private int maxFileSize = Nelo2Constants.NELO_FILE_QUEUE_MAX_SIZE;

    private Boolean neloSendRealTime = null;


    /**
     * Return NELO2 is initialized. return false means you must call {{@link #init(String, Application, String, int, String, String, String)} } method.
     *
     * @return return NELO2 is initialized.
     */
    public boolean isInit() {
        // Same flag as isInitialized; the two methods return the same field.
        return this.isInitialized();
    }

    protected String getProjectName() {
        return projectName;
    }

    protected void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    protected void setSendSessionLog(boolean send) {
        this.sendSessionLog = send;
    }

    protected boolean getSendSessionLog() {
        return sendSessionLog;
    }


    protected String getProjectVersion() {
        return projectVersion;
    }

    protected void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }


    protected int getMaxFileSize() {
        // Reads from the file handler once it exists, otherwise returns the locally stored limit.
        return getMaxFileSizeInternal();
    }

    /**
     * Returns 0 before init, because no file handler exists yet.
     */
    protected int getFileSize() {
        return getFileSizeInternal();
    }

    protected void setMaxFileSize(int max_file_size) {
        setMaxFileSizeInternal(max_file_size);
    }


    protected String getFilesDir() {
        return getFilesDirInternal();
    }


    /**
     * Initializes a Nelo2 instance.
     *
     * @param nickName             name of Nelo2 instance
     * @param application          application instance.
     * @param reportServer         the NELO2 backend url
     * @param serverPort           the server port
     * @param projectName          name of this project
     * @param projectVersion       version of this project
     * @param userId               user id
     * @return return init success / failed
     */
    protected boolean init(String nickName, Application application, String reportServer, int serverPort, String projectName, String projectVersion, String userId) {
        // Only a Nelo2Exception raised while initializing becomes a false return. Any other
        // exception thrown inside initInternal reaches the caller.
        return initInternal(nickName, application, reportServer, serverPort, projectName, projectVersion, userId);

    }

    /**
     * Initializes a Nelo2 instance with an empty user id.
     *
     * @param nickName             name of Nelo2 instance
     * @param application          application instance.
     * @param reportServer         the NELO2 backend url
     * @param serverPort           the server port
     * @param projectName          name of this project
     * @param projectVersion       version of this project
     * @return return init success / failed
     */
    protected boolean init(String nickName, Application application, String reportServer, int serverPort, String projectName, String projectVersion) {
        // Passes an empty string as the user id to the full initializer.
        return initInternal(nickName, application, reportServer, serverPort, projectName, projectVersion, "");
    }


    protected void flush() {
        flushInternal();
    }

    protected void setUserID(String userID) {
        setUserIDInternal(userID);
    }

    /**
     * <code>setLogType</code> message implementation
     *
     * @param logType NELO2 Project logType
     */
    protected void setLogType(String logType) {
        setLogTypeInternal(logType);
    }

    protected String getLogType() {
        return getLogTypeInternal();
    }

    protected void setLogSource(String logSource) {
        setLogSourceInternal(logSource);
    }

    protected String getLogSource() {
        return getLogSourceInternal();
    }

    protected void putCustomMessage(String key, String value) {
        putCustomMessageInternal(key, value);
    }

    protected void clearCustomMessage() {
        clearCustomMessageInternal();
    }

    protected void removeCustomMessage(String key) {
        removeCustomMessageInternal(key);
    }


    /**
     * Overloads used by the level methods. The four-argument form sends no Throwable.
     */
    private void send(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation) {
        sendInternal(errorLevel, errorCode, message, errorLocation, null);
    }

    private void send(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation, Throwable t) {
        sendInternal(errorLevel, errorCode, message, errorLocation, t);
    }

    /**
     * send Debug log to NELO2
     *
     * @param errorCode     errorCode to log.
     * @param message       message to log.
     * @param errorLocation errorLocation to log.
     */
    protected void debug(Throwable t, String errorCode, String message, String errorLocation) {
        // Every level method funnels into sendInternal. An overload without errorLocation passes
        // null for it.
        send(Nelo2LogLevel.DEBUG, errorCode, message, errorLocation, t);

    }


    protected void debug(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.DEBUG, errorCode, message, null, t);

    }

    protected void debug(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.DEBUG, errorCode, message, errorLocation);

    }

    protected void debug(String errorCode, String message) {
        send(Nelo2LogLevel.DEBUG, errorCode, message, null);

    }


    /**
     * send Info log to NELO2
     *
     * @param errorCode     errorCode to log.
     * @param message       message to log.
     * @param errorLocation errorLocation to log.
     */
    protected void info(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.INFO, errorCode, message, errorLocation, t);

    }


    protected void info(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.INFO, errorCode, message, null, t);

    }

    protected void info(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.INFO, errorCode, message, errorLocation);

    }

    protected void info(String errorCode, String message) {
        send(Nelo2LogLevel.INFO, errorCode, message, null);

    }


    /**
     * send Warn log to NELO2
     *
     * @param errorCode     errorCode to log.
     * @param message       message to log.
     * @param errorLocation errorLocation to log.
     */
    protected void warn(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.WARN, errorCode, message, errorLocation, t);

    }


    protected void warn(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.WARN, errorCode, message, null, t);

    }

    protected void warn(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.WARN, errorCode, message, errorLocation);

    }

    protected void warn(String errorCode, String message) {
        send(Nelo2LogLevel.WARN, errorCode, message, null);

    }


    /**
     * send Error log to NELO2
     *
     * @param errorCode     errorCode to log.
     * @param message       message to log.
     * @param errorLocation errorLocation to log.
     */
    protected void error(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.ERROR, errorCode, message, errorLocation, t);

    }


    protected void error(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.ERROR, errorCode, message, null, t);

    }

    protected void error(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.ERROR, errorCode, message, errorLocation);

    }

    protected void error(String errorCode, String message) {
        send(Nelo2LogLevel.ERROR, errorCode, message, null);

    }


    /**
     * send fatal log to NELO2
     *
     * @param errorCode     errorCode to log.
     * @param message       message to log.
     * @param errorLocation errorLocation to log.
     */
    protected void fatal(Throwable t, String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.FATAL, errorCode, message, errorLocation, t);

    }


    protected void fatal(Throwable t, String errorCode, String message) {
        send(Nelo2LogLevel.FATAL, errorCode, message, null, t);

    }

    protected void fatal(String errorCode, String message, String errorLocation) {
        send(Nelo2LogLevel.FATAL, errorCode, message, errorLocation);

    }

    protected void fatal(String errorCode, String message) {
        send(Nelo2LogLevel.FATAL, errorCode, message, null);

    }

    /**
     * send fatal log to NELO2 with Crash report.
     *
     * @param t             Exception
     * @param errorCode     errorCode to log.
     * @param message       log message
     * @param errorLocation errorLocation to log
     */


    protected void crash(Throwable t, String errorCode, String message, String errorLocation) {
        // Both Throwable overloads pass a null session id, so the transport receives no session id
        // of the caller's choosing for these crashes.
        sendCrashInternal(Nelo2LogLevel.FATAL, errorCode, message, errorLocation, null, t);

    }


    protected void crash(Throwable t, String errorCode, String message) {
        sendCrashInternal(Nelo2LogLevel.FATAL, errorCode, message, null, null, t);

    }


    /**
     * Unlike the Throwable overloads, this one forwards a caller-given session id together with
     * the BrokenInfo.
     */
    protected void crash(BrokenInfo brokenInfo, String errorCode, String message, String errorLocation, String sessionID) {
        sendCrashInternal(Nelo2LogLevel.FATAL, errorCode, message, errorLocation, sessionID, brokenInfo);
    }


    /**
     * Attaches the three logcat buffers as custom fields for one INFO event. The two-argument
     * overload below delegates here with a null location.
     */
    protected void sendLogcat(String errorCode, String message, String errorLocation) {
        sendLogCatInternal(errorCode, message, errorLocation);
    }

    protected void sendLogcat(String errorCode, String message) {
        sendLogcat(errorCode, message, null);

    }

    /**
     * Blocks the caller until the background clear task returns its result.
     */
    protected boolean clearLogcat() {
        return clearLogcatInternal();
    }


    protected String getSessionID() {
        // Generates an id on the first call only. Later calls return the same value until
        // setSessionID replaces it.
        if (sessionID == null) {
            sessionID = StringUtils.defaultIsNull(UUID.randomUUID(), "-").toUpperCase();
            return sessionID;
        } else {
            return sessionID;

        }
    }

    protected void setSessionID(String sessionIDParam) {

        try {
            // A null argument makes toUpperCase throw; the catch below then sets the id to "-"
            // instead of failing.
            sessionID = sessionIDParam.toUpperCase();
            // Before init there is no transport, so only the local field changes. After init, the
            // transport's handle is updated as well, so later events carry the new id.
            if (getTransport() != null)
                getTransport().getHandle().sessiodID = sessionID;
        } catch (Exception e) {
            Log.e(TAG, "setSessionID occur error");
            sessionID = "-";
        }
    }

    protected void setNeloInstallID(String neloInstallID) {
        try {
            // A null id throws here and is only logged; nothing is stored. The id is kept only on
            // the transport's handle, never in a field of this class.
            String neloInstallIDUpper = neloInstallID.toUpperCase();
            if (getTransport() != null)
                getTransport().getHandle().neloInstallId = neloInstallIDUpper;

        } catch (Exception e) {
            Log.e(TAG, "neloInstallID occur error");

        }
    }

    /**
     * Each logcat flag is stored locally and, if a transport already exists, forwarded to it.
     * initInternal copies the stored or default value into a new transport, so calling these
     * before or after init both take effect.
     */
    public void setEnableLogcatMain(boolean enabled) {
        setEnableLogcatMainInternal(enabled);
    }

    public void setEnableLogcatRadio(boolean enabled) {
        setEnableLogcatRadioInternal(enabled);
    }

    public void setEnableLogcatEvents(boolean enabled) {
        setEnableLogcatEventsInternal(enabled);
    }


    /**
     * Transport and FileHandler receive the debug flag only when initInternal constructs them. A
     * later call changes printDebugMessage output, but not those two objects.
     */
    public void setDebug(boolean enable) {
        setDebugInternal(enable);
    }

    public void setSendInitLog(boolean enable) {
        setSendInitLogInternal(enable);
    }

    public boolean getSendInitLog() {
        return getSendInitLogInternal();
    }


    /**
     * Read on every send. With the flag false, sendInternal and sendCrashInternal return before
     * building any event.
     */
    public void setNeloEnable(boolean enable) {
        setNeloEnableInternal(enable);
    }

    public boolean getNeloEnable() {
        return getNeloEnableInternal();
    }

    public void setNeloSendMode(NeloSendMode mode) {
        setNeloSendModeInternal(mode);
    }

    public NeloSendMode getNeloSendMode() {
        return getNeloSendModeInternal();
    }

    /**
     * Not forwarded to the transport. The filter is checked in this class on each send.
     */
    public void setLogLevelFilter(Nelo2LogLevel loglevel) {
        setLogLevelFilterInternal(loglevel);
    }


    public Nelo2LogLevel getLogLevelFilter() {
        return getLogLevelFilterInternal();
    }

    /**
     * Return NELO2 is initialized.
     *
     * @return whether NELO2 is initialized
     */
    public boolean isInitialized() {
        return isInitialized;
    }


    protected Transport getTransport() {
        return transport;
    }


    public FileHandler getFileHandler() {
        return fileHandler;
    }


    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        // The transport keeps the name it was given during init. Events sent after this call are
        // tagged with the new name, which flush then uses to look up a transport.
        this.instanceName = instanceName;

    }


    /**
     * Synchronized so two flushes on this instance do not drain the queue at the same time. Any
     * exception stops the remaining work and is only logged.
     */
    private synchronized void flushInternal() {
        try {
            initCheck();

            // The queue is shared, so it may hold events from other instances. Each event is sent
            // through the transport registered under its own instance name, not necessarily this
            // instance's transport.
            while (NeloLog.getLogQueue().size() > 0) {
                NeloEvent log = NeloLog.getLogQueue().get();
                Transport flushTransport = NeloLog.getTransport(log.getInstanceName());

                // Switching to ALL lets the transport send the event whatever mode it normally
                // uses. The previous mode is put back right after each send.
                NeloSendMode oldMode = flushTransport.getNeloSendMode();
                flushTransport.setNeloSendMode(NeloSendMode.ALL);
                flushTransport.sendNeloEvent(log);
                flushTransport.setNeloSendMode(oldMode);
            }

            // Only this instance's file handler is read here; saved logs are still routed by each
            // event's own instance name.
            List<NeloEvent> savedLogs = fileHandler.getSavedLogs();
            for (NeloEvent each : savedLogs) {

                Transport flushTransport = NeloLog.getTransport(each.getInstanceName());
                NeloSendMode oldMode = flushTransport.getNeloSendMode();
                flushTransport.setNeloSendMode(NeloSendMode.ALL);
                flushTransport.sendNeloEvent(each);
                flushTransport.setNeloSendMode(oldMode);
            }
        } catch (Exception e) {
            Log.e(TAG, "[flushInternal] : " + e.getMessage());
        }
    }


    /**
     * @param nickName             name of Nelo2 instance
     * @param application          application instance.
     * @param reportServer         the NELO2 backend url
     * @param serverPort           the server port
     * @param projectName          name of this project
     * @param projectVersion       version of this project
     * @param userId               user id
     * @return return init success / failed
     */
    private boolean initInternal(String nickName, Application application, String reportServer, int serverPort, String projectName, String projectVersion, String userId) {
        // Runs in a fixed order. The flag is set before getFilesDir, the install id is resolved
        // before the Transport is built, and the Transport exists before the file handler and the
        // optional install and session entries.
        try {
            Log.i(TAG, "NeloLog init() -- try to initNeloLog instance");
            Log.i(TAG, "Application : " + application);
            Log.i(TAG, "Context : " + application.getApplicationContext());
            Log.i(TAG, "reportServer : " + reportServer);
            Log.i(TAG, "serverPort : " + serverPort);
            Log.i(TAG, "projectName : " + projectName);
            Log.i(TAG, "projectVersion : " + projectVersion);
            Log.i(TAG, "userId : " + userId);
            this.androidApplication = application;
            // The application context is kept rather than the Application itself. It is used for
            // the files directory, telephony and network checks.
            this.androidContext = application.getApplicationContext();
            this.instanceName = nickName;
            // Must come before getFilesDir below. getFilesDirInternal calls initCheck, which would
            // otherwise throw, and the install id file would then be placed under the data
            // directory fallback instead of the app's files directory.
            this.isInitialized = true;
            this.setProjectName(projectName);
            this.setProjectVersion(projectVersion);
            // The install id survives app restarts in this file. Its presence decides whether this
            // run counts as a new install.
            File installIdFile = new File(getFilesDir() + File.separator + "nelo2_install.id");
            boolean appInstalled = false;
            String neloInstallId = "";

            // An existing file is read as one encrypted line and decrypted. Any read or decryption
            // error leaves the id empty, so the transport gets "" and no install entry is sent.
            if (installIdFile.exists()) {
                FileReader fr = null;
                BufferedReader br = null;
                try {
                    fr = new FileReader(installIdFile);
                    br = new BufferedReader(fr);

                    // this method read only 1 line.
                    neloInstallId = Nelo2Security.decrypt(br.readLine());
                    // Closed here on success and again by closeQuietly in the finally block, so
                    // the reader is released on every path.
                    br.close();
                    fr.close();
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "[NeloInstallID] File Not Found error" + e.getMessage(), e);
                    neloInstallId = "";

                } catch (IOException e) {
                    Log.e(TAG, "[NeloInstallID] file Read error" + e.getMessage(), e);
                    neloInstallId = "";
                } catch (Exception e) {
                    Log.e(TAG, "[NeloInstallID] encryption error " + e.getMessage(), e);
                    neloInstallId = "";
                } finally {
                    IOUtils.closeQuietly(br);
                    IOUtils.closeQuietly(fr);
                }
            } else {
                FileWriter fw = null;
                BufferedWriter bw = null;
                try {

                    // A new random UUID becomes the install id. At this point no transport from
                    // this call exists, so setNeloInstallID only affects a transport left by an
                    // earlier init.
                    neloInstallId = StringUtils.defaultIsNull(UUID.randomUUID(), "");
                    setNeloInstallID(neloInstallId);

                    // The file is written only for a non-empty id, stored in encrypted form. On
                    // the next init, the exists() branch above reads it back.
                    if (StringUtils.isNotEmpty(neloInstallId)) {
                        installIdFile.createNewFile();
                        fw = new FileWriter(installIdFile.getAbsoluteFile());

                        bw = new BufferedWriter(fw);
                        bw.write(Nelo2Security.encrypt(neloInstallId));
                        bw.close();
                        fw.close();

                    }

                    // Reached only when writing did not throw. Any write or encryption error
                    // leaves appInstalled false and the id empty, so no AppInstall entry is sent.
                    appInstalled = true;
                } catch (IOException e) {
                    Log.e(TAG, "[NeloInstallID] file Write error" + e.getMessage(), e);
                    neloInstallId = "";
                } catch (Exception e) {
                    Log.e(TAG, "[NeloInstallID] encryption error " + e.getMessage(), e);
                    neloInstallId = "";
                } finally {
                    IOUtils.closeQuietly(bw);
                    IOUtils.closeQuietly(fw);
                }
            }

            // Like the earlier call, this only reaches a transport from a previous init. The new
            // transport gets the id through its constructor below.
            if (StringUtils.isNotEmpty(neloInstallId)) {
                setNeloInstallID(neloInstallId);
            }
            // Each init starts a new session id, uppercased by setSessionID. getSessionID then
            // hands that same value to the transport.
            setSessionID(StringUtils.defaultIsNull(UUID.randomUUID(), "-"));
            // The transport is built from the values resolved above and from the debug flag as it
            // stands now. Later setDebug calls do not reach it.
            transport = new Transport(androidContext, projectName, projectVersion, reportServer, serverPort, userId, StringUtils.defaultIsNull(neloInstallId, ""), StringUtils.defaultIsNull(getSessionID(), "-"), getDebugInternal());

            // The instance name and the logcat flags are copied from this object's current stored
            // or default values, so settings made before init are applied here.
            transport.setInstancename(getInstanceName());
            transport.setEnableLogcatMain(getEnableLogcatMainInternal());
            transport.setEnableLogcatRadio(getEnableLogcatRadioInternal());
            transport.setEnableLogcatEvents(getEnableLogcatEventsInternal());

            transport.setRooted(AndroidUtil.isRooted());
            transport.setLocale(AndroidUtil.getLocale());

            // getSystemService can return null when no telephony service is available. Carrier and
            // country code are then left unset, and a null operator name becomes "Unknown".
            TelephonyManager telephonyManager = (TelephonyManager) androidContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                transport.setCarrier(StringUtils.defaultIsNull(telephonyManager.getNetworkOperatorName(), "Unknown"));
                transport.setCountryCode(AndroidUtil.getCountry(telephonyManager));
            }

            // The send mode set before init, or the default, is applied to the new transport.
            transport.setNeloSendMode(getNeloSendMode());
            // The file handler gets the size limit kept in maxFileSize, including any value set
            // before init.
            fileHandler = new FileHandler(instanceName, getDebugInternal());
            fileHandler.setMaxFileSize(maxFileSize);

            // In SESSION_BASE mode the handler's stored logs are cleared at init. In other modes
            // checkExistingLogAsync runs only when NetworkUtil.checkNeloCanSendLog allows sending
            // for the current mode.
            if (getNeloSendMode() == NeloSendMode.SESSION_BASE) {
                fileHandler.clearLog();
            } else {
                if (NetworkUtil.checkNeloCanSendLog(androidContext, getNeloSendMode())) {
                    fileHandler.checkExistingLogAsync();
                }
            }

            //send New User install App log.
            if (appInstalled) {
                // The filter is lowered to DEBUG for this one entry: a DEBUG event passes
                // sendInternal's check because equal severities satisfy <=. The log type and the
                // filter are then restored, so later logging is unaffected.
                String oldLogType = getLogType();
                Nelo2LogLevel oldNelo2LogLevel = getLogLevelFilter();
                setLogLevelFilter(Nelo2LogLevel.DEBUG);
                setLogType("AppInstall");
                debug("AppInstall", "New User install App");
                setLogType(oldLogType);
                setLogLevelFilter(oldNelo2LogLevel);
            }

            //send init log
            if (!getSendSessionLog()) {

                // Runs at most once per object: sendSessionLog becomes true afterwards. It also
                // needs the send-init-log setting, or its default, to be true.
                if (getSendInitLog()) {
                    String oldLogType = getLogType();
                    Nelo2LogLevel oldNelo2LogLevel = getLogLevelFilter();
                    setLogLevelFilter(Nelo2LogLevel.DEBUG);
                    setLogType("NeloInit");
                    debug("Nelo2 Session created", "Nelo2 Session created");
                    setLogType(oldLogType);
                    setLogLevelFilter(oldNelo2LogLevel);
                    setSendSessionLog(true);
                }
            }

            // Printed only when debug is on. It shows the raw fields, where null means "still
            // using the default".
            printDebugMessage("[neloLogInstance] init : " + checkParam());
            printDebugMessage("[neloLogInstance] transport : " + getTransport().checkParams());


        } catch (Nelo2Exception e) {
            // Other exception types are not caught here and propagate out of init, with
            // isInitialized already true.
            Log.e(TAG, "[Init] error occur : " + e.getMessage());
            return false;
        }

        return true;
    }


    private void sendInternal(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation, Throwable t) {
        try {
            initCheck();
            // Checked after initCheck, so a disabled but initialized instance only warns, while an
            // uninitialized one throws into the catch below.
            if (!getNeloEnable()) {
                Log.w(TAG, "[NELO2] Nelo2 is diasbled. don't send Nelo Log");
                return;
            }
            // An event passes when its level's severity is at least the filter's. With the filter
            // at DEBUG, every level passes a DEBUG-level call because equal severities satisfy <=.
            if (getLogLevelFilter().getSeverity() <= errorLevel.getSeverity()) {
                // A null message is replaced by "Nelo Log". The timestamp is taken here on the
                // calling thread, not when the queue is later drained.
                NeloEvent event = transport.getNeloEvent(StringUtils.defaultIsNull(message, "Nelo Log"), errorLevel.name(), errorCode, errorLocation, System.currentTimeMillis(), t);
                event.setInstanceName(getInstanceName());
                // The event is only queued here. Sending it is up to the queue's consumer or a
                // later flush.
                NeloLog.getLogQueue().put(event);
            } else {
                Log.d(TAG, "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + errorLevel.name());
            }
        } catch (Nelo2Exception e) {
            Log.e(TAG, "[sendInternal] : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "[sendInternal] : " + e.getMessage());
        }
    }


    /**
     * Crash variant of sendInternal with the same enable and filter checks. The Throwable
     * overloads of crash() pass a null sessionID here.
     */
    private void sendCrashInternal(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation, String sessionID, Throwable t) {

        try {
            initCheck();
            if (!getNeloEnable()) {
                Log.w(TAG, "[NELO2] Nelo2 is diasbled. don't send Nelo Log");
                return;
            }
            if (getLogLevelFilter().getSeverity() <= errorLevel.getSeverity()) {
                // The same checks as sendInternal, but the transport builds a crash report from
                // the Throwable and the optional session id.
                NeloEvent event = transport.getCrashReport(errorLevel, errorLocation, errorCode, message, null, sessionID, t);
                event.setInstanceName(getInstanceName());
                NeloLog.getLogQueue().put(event);
            } else {
                Log.d(TAG, "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + errorLevel.name());
            }
        } catch (Nelo2Exception e) {
            Log.e(TAG, "[sendCrashInternal] : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "[sendCrashInternal] : " + e.getMessage());
        }
    }

    private void sendCrashInternal(Nelo2LogLevel errorLevel, String errorCode, String message, String errorLocation, String sessionID, BrokenInfo brokenInfo) {

        try {
            initCheck();
            if (!getNeloEnable()) {
                Log.w(TAG, "[NELO2] Nelo2 is diasbled. don't send Nelo Log");
                return;
            }
            if (getLogLevelFilter().getSeverity() <= errorLevel.getSeverity()) {
                // Same flow as the Throwable variant, with a BrokenInfo in place of the Throwable.
                NeloEvent event = transport.getCrashReport(errorLevel, errorLocation, errorCode, message, null, sessionID, brokenInfo);
                event.setInstanceName(getInstanceName());
                NeloLog.getLogQueue().put(event);
            } else {
                Log.d(TAG, "[NELO2] Log did't send to Nelo2. because LogLevel filterd, LogLevelFilter : " + getLogLevelFilter().name() + " / now LogLevel : " + errorLevel.name());
            }
        } catch (Exception e) {
            Log.e(TAG, "[sendCrashInternal] : " + e.getMessage());
        }
    }


    private void setUserIDInternal(String userID) {
        try {
            initCheck();
            printDebugMessage("[NeloLog] setUserID userID : " + userID);
            // Before init, initCheck throws and the id is dropped with only a log line; it is not
            // kept for later.
            transport.setUserID(userID);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    private void setLogTypeInternal(String logType) {
        try {
            initCheck();
            printDebugMessage("[NeloLog] setLogType logType : " + logType);
            transport.setLogType(logType);
        } catch (Exception e) {
            Log.e(TAG, "[setLogTypeInternal] : " + e.getMessage());
        }
    }

    private String getLogTypeInternal() {
        try {
            initCheck();
            // Before init, the catch returns "nelo2-log". initInternal calls this only after the
            // transport exists, so its save-and-restore of the log type sees the real value.
            return transport.getLogType();
        } catch (Exception e) {
            Log.e(TAG, "[getLogTypeInternal] : + " + e.getMessage());
            return "nelo2-log";
        }
    }

    private String getLogSourceInternal() {
        try {
            initCheck();
            return transport.getLogSource();
        } catch (Exception e) {
            Log.e(TAG, "[getLogSourceInternal] : + " + e.getMessage());
            // Fallback returned when the instance is not initialized or the transport call throws.
            return "nelo2-android";
        }
    }

    private void setLogSourceInternal(String logSource) {
        try {
            initCheck();
            printDebugMessage("[NeloLog] setLogSource logSource : " + logSource);
            transport.setLogSource(logSource);

        } catch (Nelo2Exception e) {
            Log.e(TAG, "[setLogSourceInternal] : " + e.getMessage());

        } catch (Exception e) {
            Log.e(TAG, "[setLogSourceInternal] : " + e.getMessage());
        }
    }


    private void removeCustomMessageInternal(String key) {
        try {
            initCheck();
            printDebugMessage("[NeloLog] removeCustomMessage key : " + key);
            // Before init, initCheck throws and nothing is removed; the error is only logged.
            transport.removeCustomMessageInternal(key);
        } catch (Exception e) {
            Log.e(TAG, "[removeCustomMessageInternal] : " + e.getMessage());
        }
    }

    private void clearCustomMessageInternal() {
        try {
            initCheck();
            printDebugMessage("[NeloLog] clearCustomMessage");
            transport.clearCustomMessage();
        } catch (Exception e) {
            Log.e(TAG, "[clearCustomMessageInternal] :  " + e.getMessage());
        }
    }


    private void putCustomMessageInternal(String key, String value) {
        // The key is checked before initCheck, so an invalid key is dropped silently even before
        // init. Only a valid key can reach the throw in initCheck.
        if (!checkCustomMessageKey(key)) {
            printDebugMessage("[NeloLog] putCustomMessage checkCustomMessageKey is false >> return ");
            return;
        }
        try {
            initCheck();
            printDebugMessage("[NeloLog] putCustomMessage key : " + key + " / valie : " + value);
            // Forwarded as given. The value itself is not checked here.
            transport.putCustomMessage(key, value);

        } catch (Nelo2Exception e) {
            Log.e(TAG, "[putCustomMessageInternal] : " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "[putCustomMessageInternal] : " + e.getMessage());
        }
    }


    /**
     * Throws an unchecked exception. Every caller in this class catches Exception, so callers of
     * the public methods see a log line rather than a crash.
     */
    private void initCheck() {
        if (!isInitialized) {
            throw new RuntimeException(("Nelo2Log: NeloLog is uninitialized or disabled!"));
        }
    }


    private boolean checkCustomMessageKey(String key) {
        // Empty or null keys are rejected first, so the loop and the pattern below never see a
        // null key.
        if (TextUtils.isEmpty(key)) {
            printDebugMessage("[NeloLog] checkCustomMessageKey key is Empty");
            return false;
        }
        // Reserved keywords are compared case-insensitively, so any case variant of a reserved
        // word is refused.
        for (String checkKey : Nelo2Constants.reservedKeyword) {
            if (key.equalsIgnoreCase(checkKey)) {
                printDebugMessage("[NeloLog] checkCustomMessageKey key equal reservedKeyword : " + checkKey);
                return false;
            }
        }

        // The key must match the whole pattern, not just contain a match.
        return pattern.matcher(key).matches();
    }


    private void setDebugInternal(boolean enable) {
        debug = enable;
    }

    private boolean getDebugInternal() {
        // Falls back to the Nelo2Constants default until setDebug is called. The same fallback
        // pattern applies to the getters that follow.
        if (debug != null) {
            return debug;
        } else {
            return Nelo2Constants.defaultNelo2Debug;

        }
    }

    private void setSendInitLogInternal(boolean enable) {
        sendInitLog = enable;
    }

    private boolean getSendInitLogInternal() {
        if (sendInitLog != null)
            return sendInitLog;
        else {
            return Nelo2Constants.defaultNelo2SendInitLog;
        }
    }

    private void setNeloEnableInternal(boolean enabled) {
        nelo2Enable = enabled;
    }

    private boolean getNeloEnableInternal() {
        if (nelo2Enable != null)
            return nelo2Enable;
        else {
            return Nelo2Constants.defaultNelo2Enable;
        }
    }

    private void setNeloSendModeInternal(NeloSendMode mode) {
        neloSendMode = mode;
        // Unlike setLogLevelFilter, the mode is also pushed to a transport that already exists.
        // flush depends on that mode, saving and restoring it around each send.
        if (transport != null) {
            transport.setNeloSendMode(mode);
        }
    }

    private NeloSendMode getNeloSendModeInternal() {
        if (neloSendMode != null)
            return neloSendMode;
        else {
            return Nelo2Constants.defaultNelo2SendMode;
        }
    }

    private void setLogLevelFilterInternal(Nelo2LogLevel loglevel) {
        logLevelFilter = loglevel;
    }

    private Nelo2LogLevel getLogLevelFilterInternal() {
        // Returned object may be the default constant when no filter was ever set. Callers that
        // save and restore the filter then store that default back explicitly.
        if (logLevelFilter != null) {
            return logLevelFilter;
        } else {
            return Nelo2Constants.defaultLogLevelFilter;

        }
    }


    private Boolean clearLogcatInternal() {
        try {

            // get() waits for doInBackground to finish, so the caller blocks until the three clear
            // commands have been launched.
            return new LogCatClearAsyncTask().execute().get();

        } catch (InterruptedException e) {
            // An interrupted wait or a failed task both report false, the same as a failure inside
            // the task.
            return false;
        } catch (ExecutionException e) {
            return false;
        }
    }


    private void setEnableLogcatMainInternal(boolean enabled) {
        enableLogcatMain = enabled;
        // The flag is stored first, so a transport created later by init still picks it up.
        if (transport != null) {
            transport.setEnableLogcatMain(enabled);
        }
    }

    protected Boolean getEnableLogcatMainInternal() {

        if (enableLogcatMain != null) {
            return enableLogcatMain;
        } else {
            // All three logcat buffers share one default constant when nothing has been set.
            return Nelo2Constants.defaultNelo2EnableLogcat;
        }
    }


    protected void setEnableLogcatRadioInternal(boolean enabled) {
        enableLogcatRadio = enabled;
        if (transport != null) {
            transport.setEnableLogcatRadio(enabled);
        }

    }

    protected Boolean getEnableLogcatRadioInternal() {

        if (enableLogcatRadio != null) {
            return enableLogcatRadio;
        } else {
            return Nelo2Constants.defaultNelo2EnableLogcat;
        }

    }


    protected void setEnableLogcatEventsInternal(boolean enabled) {
        enableLogcatEvents = enabled;
        if (transport != null) {
            transport.setEnableLogcatEvents(enabled);
        }

    }

    protected Boolean getEnableLogcatEventsInternal() {
        if (enableLogcatEvents != null) {
            return enableLogcatEvents;
        } else {
            return Nelo2Constants.defaultNelo2EnableLogcat;
        }
    }


    private void sendLogCatInternal(String errorCode, String message, String errorLocation) {

        // Before init there is no transport, and nothing is sent. The initCheck error path is
        // never reached.
        if (transport != null) {

            // Captured before the try so the finally block restores the real filter even when
            // reading the logcat buffers throws.
            Nelo2LogLevel oldNelo2LogLevel = getLogLevelFilter();
            try {
                // The three keys are put directly on the transport, so they skip
                // checkCustomMessageKey. They are present only while sendInternal builds the event
                // below.
                transport.putCustomMessage("LogcatMain", transport.getLogcatInfo("main"));
                transport.putCustomMessage("LogcatRadio", transport.getLogcatInfo("radio"));
                transport.putCustomMessage("LogcatEvents", transport.getLogcatInfo("events"));
                oldNelo2LogLevel = getLogLevelFilter();
                // Lowering the filter to DEBUG lets the INFO event pass whatever filter the caller
                // had set.
                setLogLevelFilter(Nelo2LogLevel.DEBUG);
                sendInternal(Nelo2LogLevel.INFO, errorCode, message, errorLocation, null);
            } catch (Nelo2Exception e) {
                Log.e(TAG, "sendLogCatInternal error occur : " + e.getMessage());
            } finally {
                setLogLevelFilter(oldNelo2LogLevel);
                // Removed in the finally block, so later events from this instance do not carry
                // the logcat fields, even after a failure.
                transport.removeCustomMessageInternal("LogcatMain");
                transport.removeCustomMessageInternal("LogcatRadio");
                transport.removeCustomMessageInternal("LogcatEvents");

            }
        } else {
            return;
        }
    }


    /**
     * A non-static inner task that reuses the outer instance's TAG. clearLogcatInternal runs it
     * and waits for its result.
     */
    public class LogCatClearAsyncTask extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // exec starts each process and returns without waiting for it to finish. So true
                // means all three commands launched without an exception, not that every buffer is
                // now empty.
                Runtime.getRuntime().exec("logcat -b main -c");
                Runtime.getRuntime().exec("logcat -b radio -c");
                Runtime.getRuntime().exec("logcat -b events -c");
            } catch (Exception e) {
                Log.e(TAG, "[NeloLog] LogCatClearAsyncTask : logcat clear failed Exception> " + e.getMessage());
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Does nothing beyond the base call. The result reaches the caller through get()
            // instead.
            super.onPostExecute(result);

        }
    }


    private String getFilesDirInternal() {
        try {
            initCheck();
            // Before init, initCheck throws and the catch returns the device data directory. The
            // same directory is used when the context has no files directory.
            if (androidContext != null && androidContext.getFilesDir() != null) {
                return androidContext.getFilesDir().getAbsolutePath();
            } else {
                return Environment.getDataDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
            Log.e(TAG, "[Nelo2] Init failed " + e.toString() + " / message : " + e.getMessage());
            // The same fallback path as the branch above, logged as an init failure.
            return Environment.getDataDirectory().getAbsolutePath();
        }

    }

    private int getMaxFileSizeInternal() {
        // The file handler's value wins once it exists, since setMaxFileSize updates both places.
        if (fileHandler != null) {
            return fileHandler.getMaxFileSize();
        } else {
            return maxFileSize;
        }
    }

    private int getFileSizeInternal() {
        if (fileHandler != null) {
            return fileHandler.getFileSize();
        } else {
            return 0;
        }
    }

    private void setMaxFileSizeInternal(int max_file_size) {
        // Stored first so a handler created later by init starts with this limit.
        this.maxFileSize = max_file_size;
        if (fileHandler != null) {
            fileHandler.setMaxFileSize(max_file_size);
        }
    }


    private void printDebugMessage(String msg) {
        // Output depends on the current debug setting or its default, read on each call.
        if (getDebugInternal()) {
            Log.d(TAG, msg);
        }
    }


    public boolean getDebug() {
        return getDebugInternal();
    }


    /**
     * Prints raw field values, so null shows a setting still on its default. The log type, log
     * source and user id appear only once a transport exists.
     */
    protected String checkParam() {
        StringBuilder sb = new StringBuilder();
        sb.append("NeloLogInstance{\n")
                .append("projectName='" + projectName + "\n")
                .append(", projectVersion='" + projectVersion + "\n")
                .append(", sessionID='" + sessionID + "\n")
                .append(", instanceName='" + instanceName + "\n")
                .append(", sendSessionLog=" + sendSessionLog + "\n")
                .append(", isInitialized=" + isInitialized + "\n")
                .append(", nelo2Enable=" + nelo2Enable + "\n")
                .append(", debug=" + debug + "\n")
                .append(", enableLogcatMain=" + enableLogcatMain + "\n")
                .append(", enableLogcatRadio=" + enableLogcatRadio + "\n")
                .append(", enableLogcatEvents=" + enableLogcatEvents + "\n")
                .append(", sendInitLog=" + sendInitLog + "\n")
                .append(", logLevelFilter=" + logLevelFilter + "\n")
                .append(", neloSendMode=" + neloSendMode + "\n")
                .append(", crashReportMode=" + crashReportMode + "\n")
                .append(", maxFileSize=" + maxFileSize + "\n")
        ;
        if (transport != null) {
            sb.append(", logType=" + transport.getLogType() + "\n")
                    .append(", logSource=" + transport.getLogSource() + "\n")
                    .append(", userId=" + transport.getUserID() + "\n");

        }
        sb.append("}");
        return sb.toString();
    }
}
