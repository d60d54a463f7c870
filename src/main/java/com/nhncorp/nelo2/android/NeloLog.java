package com.nhncorp.nelo2.android;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.nhncorp.nelo2.android.errorreport.BrokenInfo;
import com.nhncorp.nelo2.annotation.NeloConf;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * NELO SDK Interface Class
 */
public class NeloLog {
    private static final String TAG = "[NELO2] NeloLog";

    private static LogQueue logQueue = null;

    private static LogSendThread logSendThread = null;

    /**
     * The single holder of the per-instance option maps. All static entry points go through this
     * object.
     */
    private static NeloLog defaultInstance= new NeloLog();

    private static CrashHandler crashHandler = null;

    private static Nelo2Configuration nelo2Configuration = null;

    private static Application androidApplication = null;

    private static Context androidContext = null;

    private static String crashNeloName = "NELO_Default";

    /**
     * Serialises the two initInternal paths. The option maps and the setters are not guarded by
     * it.
     */
    private Lock initLock = new ReentrantLock();

    /**
     * Shared by every NeloLog entry point and keyed by instance name. It is created lazily by
     * getInstanceList.
     */
    private static HashMap<String, NeloLogInstance> neloLogInstanceList = null;

    /**
     * These maps store options per instance name before or after init. initInternal copies them
     * into the instance, and cleanNeloLogOption clears them.
     */
    private HashMap<String, Boolean> nelo2Enable = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> debug = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> enableLogcatMain = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> enableLogcatRadio = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> enableLogcatEvents = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> sendInitLog = new HashMap<String, Boolean>();
    private HashMap<String, Nelo2LogLevel> logLevelFilter = new HashMap<String, Nelo2LogLevel>();
    private HashMap<String, NeloSendMode> neloSendMode = new HashMap<String, NeloSendMode>();

    /**
     * A single crash mode covers the whole process, because there is only one crash handler.
     */
    private CrashReportMode crashReportMode = null;

    private HashMap<String, Integer> neloMaxFileSizeList = new HashMap<String, Integer>();

    /**
     * Resets every stored per-instance option to its unset state, closes each instance's file
     * handler, empties the instance map, removes the crash handler and drains the shared queue. It
     * expects init to have run, since the instance map and the queue are used without a null
     * check.
     */
    protected static void cleanNeloLogOption() {
        NeloLog.getNeloInstance().cleanNeloLogOptionInternal();
    }

    private void cleanNeloLogOptionInternal() {
        this.nelo2Enable.clear();
        this.debug.clear();
        this.enableLogcatMain.clear();
        this.enableLogcatRadio.clear();
        this.enableLogcatEvents.clear();
        this.sendInitLog.clear();
        this.logLevelFilter.clear();
        this.neloSendMode.clear();
        this.crashReportMode = null;
        this.neloMaxFileSizeList.clear();
        // The crash instance name also returns to the default, because it is a static that
        // survives the per-object clear.
        NeloLog.crashNeloName = "NELO_Default";
        // A failure to close one file handler is only printed, so the loop still closes the rest.
        for( NeloLogInstance ni : NeloLog.neloLogInstanceList.values() ){
            try {
                ni.getFileHandler().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NeloLog.neloLogInstanceList.clear();
        stopCrashHandler();
        // Queued events are discarded, not sent. Emptying the queue by repeated get keeps the same
        // LogQueue object, which the sender thread still holds.
        while( NeloLog.logQueue.size() > 0 ) {
            NeloLog.logQueue.get();
        }
    }

    /**
     * Creates the shared instance map lazily so that lookups before init return null instead of
     * throwing.
     */
    public static HashMap<String, NeloLogInstance> getInstanceList() {
        if(NeloLog.neloLogInstanceList == null) {
            NeloLog.neloLogInstanceList = new HashMap<String, NeloLogInstance>();
        }
        return NeloLog.neloLogInstanceList;
    }

    protected static void setConfig(Nelo2Configuration config) {
        NeloLog.nelo2Configuration = config;
    }

    /**
     * Lazily builds a configuration. Before init, androidApplication is null, so the default built
     * here has no annotation, and that default is cached for later calls.
     */
    protected static Nelo2Configuration getConfig() {
        if (NeloLog.nelo2Configuration == null) {
            if (NeloLog.androidApplication == null) {
                Log.i(TAG, "[NeloLog] getConfig : empty nelo2Configuration");
            }

            NeloLog.nelo2Configuration = NeloLog.getNewDefaultConfig(NeloLog.androidApplication);
        }
        return NeloLog.nelo2Configuration;
    }

    /**
     * Returns true if Nelo is initialised
     *
     * @return true if initialised and false if not
     */
    public static boolean isInit() {
        // True only when the default instance is registered and reports itself initialised. A
        // registered instance whose init failed still gives false.
        return NeloLog.checkNeloLogInstance() && NeloLog.getInstance().isInit();
    }

    /**
     * Returns true if Nelo instance is initialised
     *
     * @param instanceName Nelo2 instance name
     * @return true if initialised and false if not
     */
    public static boolean isInit(String instanceName) {
        return NeloLog.checkNeloLogInstance(instanceName) && NeloLog.getInstance(instanceName).isInit();
    }

    /**
     * Reads the NeloConf annotation from the concrete Application subclass. If there is no
     * application, or the class has no annotation, the configuration receives null.
     */
    protected static Nelo2Configuration getNewDefaultConfig(Application androidApplication) {
        if (androidApplication != null) {
            return new Nelo2Configuration(androidApplication.getClass().getAnnotation(
                    NeloConf.class));
        } else {
            return new Nelo2Configuration(null);
        }
    }

    /**
     * Throws IllegalStateException until startCrashHandler has installed a handler, so callers
     * must not use it before init.
     */
    protected static CrashHandler getCrashHandler() {
        if (NeloLog.crashHandler == null) {
            throw new IllegalStateException("Cannot access crashHandler before NELO2#init");
        }
        return NeloLog.crashHandler;
    }

    protected static LogSendThread getLogSendThread() {
        return NeloLog.logSendThread;
    }

    protected static LogQueue getLogQueue() {
        return NeloLog.logQueue;
    }

    protected void setLogQueue(LogQueue logQueue) {
        NeloLog.logQueue = logQueue;
    }

    protected static String getProjectName() {
        return NeloLog.getProjectName("NELO_Default");
    }

    /**
     * An unregistered name gives an empty project name rather than null.
     */
    protected static String getProjectName(String instanceName) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return "";
        }
        return NeloLog.getInstance(instanceName).getProjectName();
    }

    protected static String getProjectVersion() {
        return NeloLog.getProjectVersion("NELO_Default");
    }

    /**
     * An unregistered name gives "1.0".
     */
    protected static String getProjectVersion(String instanceName) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return "1.0";
        }
        return NeloLog.getInstance(instanceName).getProjectVersion();
    }

    /**
     * Returns the maximum log file size
     *
     * @return maximum log file size
     */
    public static int getMaxFileSize() {
        return NeloLog.getMaxFileSize("NELO_Default");
    }

    /**
     * Sets the maximum log file size
     *
     * @param max_file_size Maximum log file size
     */
    public static void setMaxFileSize(int max_file_size) {
        NeloLog.setMaxFileSize("NELO_Default", max_file_size);
    }

    /**
     * Returns the maximum log file size for the given Nelo2 instance
     *
     * @param instanceName Nelo2 instance name
     * @return Maximum log file size
     */
    public static int getMaxFileSize(String instanceName) {
        // Any failure falls back to 1048576 bytes, which is 1 MiB, the same default used at init.
        try {
            return NeloLog.getNeloInstance().getMaxFileSizeInternal(instanceName);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getMaxFileSize > error occur : " + e.getMessage());
            return Nelo2Constants.NELO_FILE_QUEUE_MAX_SIZE;
        }
    }

    /**
     * Sets the maximum log file size for the given Nelo2 instance
     *
     * @param instanceName Nelo2 instance name
     * @param max_file_size Maximum log file size
     */
    public static void setMaxFileSize(String instanceName, int max_file_size) {
        // Before init the size is only stored and is applied when the instance is created. Errors
        // are logged and swallowed.
        try {
            NeloLog.getNeloInstance().setMaxFileSizeInternal(instanceName, max_file_size);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setMaxFileSize > error occur : " + e.getMessage());
        }
    }

    /**
     * Gets the current file size of all Nelo instance stored logs
     *
     * @return current stored logs file size
     */
    public static long getAllNeloSaveLogFileSize() {
        // Sums only instances that report isInit. Registered but uninitialised instances count as
        // 0.
        long all_file_size = 0;
        for (Map.Entry<String, NeloLogInstance> entry : NeloLog.getInstanceList().entrySet()) {
            final NeloLogInstance neloLogInstance = entry.getValue();

            if (neloLogInstance != null && neloLogInstance.isInit() == true) {
                all_file_size += neloLogInstance.getFileSize();
            }
        }
        return all_file_size;
    }

    /**
     * Gets the current file size of Nelo instance stored logs
     *
     * @return current stored logs file size
     */
    public static long getNeloSaveLogFileSize() {
        return NeloLog.getNeloSaveLogFileSize("NELO_Default");
    }

    /**
     * Clears old Nelo log files
     */
    public static boolean clearSavedNeloLogFile() {
        return clearSavedNeloLogFile(true);
    }

    /**
     * Deletes every ".nelolog" file in the default instance's files directory, except the files
     * that registered instances currently hold open. Returns true only if every targeted file was
     * deleted.
     */
    public static boolean clearSavedNeloLogFile(boolean flushFile) {
        boolean result = true;
        List<String> usingFileNameList = new ArrayList<String>();
        try {
            File dataDir = new File(NeloLog.getFilesDir());
            // listFiles returns null if the directory cannot be read. The loop below then throws,
            // which is caught by the outer handler and gives false.
            File[] fileList = dataDir.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String filename) {
                    return filename.endsWith(".nelolog");
                }
            });

            for (Map.Entry<String, NeloLogInstance> entry : NeloLog.getInstanceList()
                    .entrySet()) {
                final NeloLogInstance neloLogInstance = entry.getValue();
                // Instances without a file handler contribute nothing, so none of their files are
                // protected from deletion.
                if (neloLogInstance.getFileHandler() != null) {
                    String usingFileName = neloLogInstance.getFileHandler().getFileName();
                    usingFileNameList.add(usingFileName);
                }
            }

            for (File eachFile : fileList) {
                try {
                    String fileName = eachFile.getAbsolutePath();
                    // Open files are matched by absolute path, so getFileName must return the same
                    // absolute form for this check to spare them.
                    if (usingFileNameList.contains(fileName) == false) {
                        boolean localResult = false;
                        // With flushFile, each orphaned file is opened and checkExistingLog runs
                        // before the file is deleted, so pending entries in it are handled rather
                        // than just discarded.
                        if (flushFile == true) {
                            FileHandler tempFileHandler = new FileHandler(fileName);
                            try {
                                tempFileHandler.checkExistingLog();
                            } finally {
                                tempFileHandler.close();
                            }
                            localResult = eachFile.delete();
                        } else {
                            localResult = eachFile.delete();
                        }
                        if (localResult == true) {
                            Log.i(TAG, "[NELOLOG] Delete Old File Success : " + fileName);
                        } else {
                            Log.w(TAG, "[NELOLOG] Delete Old File Failed : " + fileName);
                        }
                        // A single failed delete makes the overall result false without stopping
                        // the loop.
                        result = result && localResult;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "[NELOLOG] clearSavedNeloLogFile error occur delete file : "
                            + e.getMessage());
                    try {
                        eachFile.delete();
                        result = false;
                    } catch (Exception e1) {
                    }
                }
            }

        } catch (Exception e) {
            Log.w(TAG, "[NELOLOG] clearSavedNeloLogFile error occur : " + e.getMessage());
            result = false;
        }

        return result;
    }

    /**
     * Gets the current file size of Nelo instance stored logs
     *
     * @param instanceName Nelo2 instance name
     * @return current stored logs file size
     */
    public static long getNeloSaveLogFileSize(String instanceName) {
        // An unknown or uninitialised name gives 0 rather than an error.
        long all_file_size = 0;
        final NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);

        if (neloLogInstance != null && neloLogInstance.isInit() == true) {
            all_file_size += neloLogInstance.getFileSize();
        }

        return all_file_size;
    }

    protected static String getFilesDir() {
        return NeloLog.getFilesDir("NELO_Default");
    }

    /**
     * An unregistered name falls back to the platform data directory. Any exception falls back to
     * the fixed "/sdcard/nelo" path.
     */
    protected static String getFilesDir(String instanceName) {
        try {
            if (NeloLog.checkNeloLogInstance(instanceName)) {
                return NeloLog.getInstance(instanceName).getFilesDir();
            } else {
                return Environment.getDataDirectory().getAbsolutePath();
            }
        } catch (Exception e) {
            return "/sdcard/nelo";
        }
    }

    /**
     * Sets Nelo crash instance name
     *
     * @param name Nelo crash instance name
     */
    public static void setCrashInstanceName(String name) {
        NeloLog.crashNeloName = name;
    }

    /**
     * Returns the Nelo crash instance name
     *
     * @return Nelo crash instance name
     */
    public static String getCrashInstanceName() {
        return NeloLog.crashNeloName;
    }

    protected static NeloLog getNeloInstance() {
        return defaultInstance;
    }

    protected static NeloLogInstance getInstance() {
        return NeloLog.getInstance("NELO_Default");
    }

    /**
     * Returns null for an unknown name. The checkNeloLogInstance wrappers exist so that public
     * calls log and return instead of throwing.
     */
    protected static NeloLogInstance getInstance(String name) {
        return NeloLog.getInstanceList().get(name);
    }

    /**
     * Initialize NELO with the given server, project and user
     *
     * @param androidApplication Application object
     * @param server NELO server
     * @param serverPort NELO server port
     * @param projectName NELO project name
     * @param projectVersion NELO project version
     * @param userId User id
     */
    public static boolean init(Application androidApplication, String server,
            int serverPort, String projectName, String projectVersion, String userId) {
        return NeloLog.getNeloInstance().initInternal("NELO_Default", androidApplication, server, serverPort, projectName,
                projectVersion, userId);
    }

    /**
     * Initialize NELO with the given server, project.
     *
     * @param androidApplication Application object
     * @param server NELO server
     * @param serverPort NELO server port
     * @param projectName NELO project name
     * @param projectVersion NELO project version
     */
    public static boolean init(Application androidApplication, String server,
            int serverPort, String projectName, String projectVersion) {
        return NeloLog.getNeloInstance().initInternal("NELO_Default", androidApplication, server, serverPort, projectName,
                projectVersion, "");
    }

    /**
     * Initialize NELO with the given instanceName server, project and user
     *
     * @param instanceName Nelo2 instance name
     * @param androidApplication Application object
     * @param server NELO server
     * @param serverPort NELO server port
     * @param projectName NELO project name
     * @param projectVersion NELO project version
     * @param userId User id
     */
    public static boolean initWithInstanceName(String instanceName, Application androidApplication,
            String server, int serverPort, String projectName, String projectVersion, String userId) {
        return NeloLog.getNeloInstance().initInternal(instanceName, androidApplication, server, serverPort, projectName,
                projectVersion, userId);
    }

    /**
     * Initialize NELO with the given instance name, server, application
     *
     * @param instanceName Nelo2 instance name
     * @param androidApplication Application object
     * @param server NELO server
     * @param serverPort NELO server
     * @param projectName NELO project name
     * @param projectVersion NELO project version
     */
    public static boolean initWithInstanceName(String instanceName, Application androidApplication,
            String server, int serverPort, String projectName, String projectVersion) {

        return NeloLog.getNeloInstance().initInternal(instanceName, androidApplication, server, serverPort, projectName,
                projectVersion, "");
    }

    /**
     * Initialize NELO2 with the given application
     *
     * @param androidApplication Application object
     */
    public static boolean init(Application androidApplication) {
        return NeloLog.getNeloInstance().initInternal(androidApplication);
    }

    /**
     * Returns false and logs an error for an unregistered name. It does not check isInit, so a
     * registered but uninitialised instance passes.
     */
    private static boolean checkNeloLogInstance(String instanceName) {
        try {
            NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
            if (neloLogInstance != null) {
                return true;
            } else {
                Log.e(TAG, "[Nelo2] Nelo need initialized. ");
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "[Nelo2] Nelo need initialized. : " + e.getMessage());
        }

        return false;
    }

    private static boolean checkNeloLogInstance() {
        return NeloLog.checkNeloLogInstance("NELO_Default");
    }

    protected static Transport getTransport() {
        return NeloLog.getTransport("NELO_Default");
    }

    /**
     * Returns null rather than throwing when the name is unregistered or the lookup fails.
     */
    protected static Transport getTransport(String instanceName) {
        try {
            if (NeloLog.checkNeloLogInstance(instanceName) == false) {
                return null;
            }
            return NeloLog.getInstance(instanceName).getTransport();
        } catch (Exception e) {
            Log.e(TAG, "[Nelo2] Nelo need initialized. : " + e.getMessage());
        }

        return null;
    }

    /**
     * Flush NELO-related logs
     */
    public static void flush() {
        NeloLog.flush("NELO_Default");
    }

    /**
     * Flush NELO-related logs of the given instance
     *
     * @param instanceName Nelo2 instance name
     */
    public static void flush(String instanceName) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).flush();
    }

    /**
     * Sets the user id
     *
     * @param userID User id
     */
    public static void setUserID(String userID) {
        if (!checkNeloLogInstance())
            return;
        NeloLog.getInstance().setUserID(userID);
    }

    public static void setUserID(String instanceName, String userID) {
        if (!checkNeloLogInstance(instanceName))
            return;
        NeloLog.getInstance(instanceName).setUserID(userID);
    }

    /**
     * Sets the log type
     * @param logType Log type
     */
    public static void setLogType(String logType) {
        setLogType("NELO_Default", logType);
    }

    /**
     * Sets the log type with the given instance
     * @param instanceName Nelo2 instance name
     * @param logType Log type
     */
    public static void setLogType(String instanceName, String logType) {
        if (!checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).setLogType(logType);
    }

    /**
     * Gets the log type
     * @return The log type
     */
    public static String getLogType() {
        return getLogType("NELO_Default");
    }

    /**
     * Gets the log type for the given instance
     * @param instanceName Nelo2 instance name
     * @return The log type
     */
    public static String getLogType(String instanceName) {
        if (!checkNeloLogInstance(instanceName)) {
            return "";
        }
        return NeloLog.getInstance(instanceName).getLogType();
    }

    /**
     * Sets the default log source
     * @param logSource Log source
     */
    public static void setLogSource(String logSource) {
        setLogSource("NELO_Default", logSource);
    }

    /**
     * Sets the log source with the given instance
     * @param instanceName Nelo2 instance name
     * @param logSource Log source
     */
    public static void setLogSource(String instanceName, String logSource) {
        if (!checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).setLogSource(logSource);
    }

    /**
     * Gets the default log source
     * @return The log source
     */
    public static String getLogSource() {
        return getLogSource("NELO_Default");
    }

    /**
     * Gets the log source for the given instance
     * @param instanceName Nelo2 instance name
     * @return The log source
     */
    public static String getLogSource(String instanceName) {
        if (!checkNeloLogInstance(instanceName)) {
            return "";
        }
        return NeloLog.getInstance(instanceName).getLogSource();
    }

    /**
     * Store a custom message
     *
     * @param key Message key
     * @param value Message value
     */
    public static void putCustomMessage(String key, String value) {
        if (!checkNeloLogInstance())
            return;
        NeloLog.getInstance().putCustomMessage(key, value);
    }

    /**
     * Clears custom message
     */
    public static void clearCustomMessage() {
        if (!checkNeloLogInstance())
            return;
        NeloLog.getInstance().clearCustomMessage();
    }

    /**
     * Removes stored message
     */
    public static void removeCustomMessage(String key) {
        if (!checkNeloLogInstance())
            return;
        NeloLog.getInstance().removeCustomMessage(key);
    }

    /**
     * Save custom message
     *
     * @param instanceName Nelo2 instance name
     * @param key Store message key
     * @param value Store message value
     */
    public static void putCustomMessage(String instanceName, String key, String value) {
        if (!checkNeloLogInstance(instanceName))
            return;
        NeloLog.getInstance(instanceName).putCustomMessage(key, value);
    }

    /**
     * Clears a custom message
     *
     * @param instanceName Nelo2 instance name
     */
    public static void clearCustomMessage(String instanceName) {
        if (!checkNeloLogInstance(instanceName))
            return;
        NeloLog.getInstance(instanceName).clearCustomMessage();
    }

    /**
     * Removes stored message
     *
     * @param instanceName Nelo2 instance name
     * @param key Message key
     */
    public static void removeCustomMessage(String instanceName, String key) {
        if (!checkNeloLogInstance(instanceName))
            return;
        NeloLog.getInstance(instanceName).removeCustomMessage(key);
    }

    /**
     * Write a debug log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void debug(Throwable t, String errorCode, String message, String errorLocation) {
        // Unlike the named variants, the default-instance log calls do not check registration.
        // Calling them before init throws NullPointerException.
        NeloLog.getInstance().debug(t, errorCode, message, errorLocation);
    }

    /**
     * Write a debug log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void debug(Throwable t, String errorCode, String message) {
        NeloLog.getInstance().debug(t, errorCode, message);
    }

    /**
     * Write a debug log
     *
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void debug(String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().debug(errorCode, message, errorLocation);
    }

    /**
     * Write a debug log
     *
     * @param errorCode Error code
     * @param message Log message
     */
    public static void debug(String errorCode, String message) {
        NeloLog.getInstance().debug(errorCode, message);
    }

    /**
     * Write an info log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void info(Throwable t, String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().info(t, errorCode, message, errorLocation);
    }

    /**
     * Write an info log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void info(Throwable t, String errorCode, String message) {
        NeloLog.getInstance().info(t, errorCode, message);
    }

    /**
     * Write an info log
     *
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void info(String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().info(errorCode, message, errorLocation);
    }

    /**
     * Write an info log
     *
     * @param errorCode Error code
     * @param message Log message
     */
    public static void info(String errorCode, String message) {
        NeloLog.getInstance().info(errorCode, message);
    }

    /**
     * Write a warning log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void warn(Throwable t, String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().warn(t, errorCode, message, errorLocation);
    }

    /**
     * Write a warning log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void warn(Throwable t, String errorCode, String message) {
        NeloLog.getInstance().warn(t, errorCode, message);
    }

    /**
     * Write a warning log
     *
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void warn(String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().warn(errorCode, message, errorLocation);
    }

    /**
     * Write a warning log
     *
     * @param errorCode Error code
     * @param message Log message
     */
    public static void warn(String errorCode, String message) {
        NeloLog.getInstance().warn(errorCode, message);
    }

    /**
     * Write an error log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void error(Throwable t, String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().error(t, errorCode, message, errorLocation);
    }

    /**
     * Write an error log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void error(Throwable t, String errorCode, String message) {
        NeloLog.getInstance().error(t, errorCode, message);
    }

    /**
     * Write an error log
     *
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void error(String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().error(errorCode, message, errorLocation);
    }

    /**
     * Write an error log
     *
     * @param errorCode Error code
     * @param message Log message
     */
    public static void error(String errorCode, String message) {
        NeloLog.getInstance().error(errorCode, message);
    }

    /**
     * Write a fatal log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void fatal(Throwable t, String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().fatal(t, errorCode, message, errorLocation);
    }

    /**
     * Write a fatal log with a throwable exception
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void fatal(Throwable t, String errorCode, String message) {
        NeloLog.getInstance().fatal(t, errorCode, message);
    }

    /**
     * Write a fatal log
     *
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void fatal(String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().fatal(errorCode, message, errorLocation);
    }

    /**
     * Write a fatal log
     *
     * @param errorCode Error code
     * @param message Log message
     */
    public static void fatal(String errorCode, String message) {
        NeloLog.getInstance().fatal(errorCode, message);
    }

    /**
     * Write a crash log
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void crash(Throwable t, String errorCode, String message, String errorLocation) {
        NeloLog.getInstance().crash(t, errorCode, message, errorLocation);
    }

    /**
     * Write a crash log
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void crash(Throwable t, String errorCode, String message) {
        NeloLog.getInstance().crash(t, errorCode, message);
    }

    /**
     * Write a crash log
     *
     * @param brokenInfo Crash info
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     * @param sessionID Session id
     */
    protected static void crash(BrokenInfo brokenInfo, String errorCode, String message,
            String errorLocation, String sessionID) {
        NeloLog.getInstance().crash(brokenInfo, errorCode, message, errorLocation, sessionID);
    }

    /**
     * Write Logcat log
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void sendLogcat(String errorCode, String message, String errorLocation) {
        // This variant checks for null itself, so it is a no-op before init.
        NeloLogInstance neloLogInstance = NeloLog.getInstance();
        if (neloLogInstance != null) {
            neloLogInstance.sendLogcat(errorCode, message, errorLocation);
        }
    }

    /**
     * Write Logcat log
     * @param errorCode Error code
     * @param message Log message
     */
    public static void sendLogcat(String errorCode, String message) {
        // A null errorLocation is passed through unchanged.
        NeloLog.sendLogcat(errorCode, message, null);
    }

    /**
     * Clears Logcat buffer
     */
    public static boolean clearLogcat() {
        return NeloLog.getNeloInstance().clearLogcatInternal();
    }

    /**
     * Write a debug log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void debugWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message, String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).debug(t, errorCode, message, errorLocation);
    }

    /**
     * Write a debug log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void debugWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).debug(t, errorCode, message);
    }

    /**
     * Write a debug log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void debugWithInstanceName(String instanceName, String errorCode, String message,
            String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).debug(errorCode, message, errorLocation);
    }

    /**
     * Write a debug log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     */
    public static void debugWithInstanceName(String instanceName, String errorCode, String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).debug(errorCode, message);
    }

    /**
     * Write a info log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void infoWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message, String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).info(t, errorCode, message, errorLocation);
    }

    /**
     * Write an info log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void infoWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).info(t, errorCode, message);
    }

    /**
     * Write an info log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void infoWithInstanceName(String instanceName, String errorCode, String message,
            String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).info(errorCode, message, errorLocation);
    }

    /**
     * Write an info log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     */
    public static void infoWithInstanceName(String instanceName, String errorCode, String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).info(errorCode, message);
    }

    /**
     * Write an warn log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void warnWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message, String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).warn(t, errorCode, message, errorLocation);
    }

    /**
     * Write a warning log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void warnWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).warn(t, errorCode, message);
    }

    /**
     * Write a warning log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void warnWithInstanceName(String instanceName, String errorCode, String message,
            String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).warn(errorCode, message, errorLocation);
    }

    /**
     * Write a warning log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     */
    public static void warnWithInstanceName(String instanceName, String errorCode, String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).warn(errorCode, message);
    }

    /**
     * Write an error log with a throwable exception with the given instance
     *
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void errorWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message, String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).error(t, errorCode, message, errorLocation);
    }

    /**
     * Write an error log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void errorWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).error(t, errorCode, message);
    }

    /**
     * Write an error log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void errorWithInstanceName(String instanceName, String errorCode, String message,
            String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).error(errorCode, message, errorLocation);
    }

    /**
     * Write an error log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     */
    public static void errorWithInstanceName(String instanceName, String errorCode, String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).error(errorCode, message);
    }

    /**
     * Write a fatal log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void fatalWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message, String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).fatal(t, errorCode, message, errorLocation);
    }

    /**
     * Write a fatal log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void fatalWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).fatal(t, errorCode, message);
    }

    /**
     * Write a fatal log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void fatalWithInstanceName(String instanceName, String errorCode, String message,
            String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).fatal(errorCode, message, errorLocation);
    }

    /**
     * Write a fatal log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     */
    public static void fatalWithInstanceName(String instanceName, String errorCode, String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).fatal(errorCode, message);
    }

    /**
     * Write a crash log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void crashWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message, String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).crash(t, errorCode, message, errorLocation);
    }

    /**
     * Write a crash log with a throwable exception with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param t Throwable exception
     * @param errorCode Error code
     * @param message Log message
     */
    public static void crashWithInstanceName(String instanceName, Throwable t, String errorCode,
            String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).crash(t, errorCode, message);
    }

    /**
     * Write a crash log with the given instance
     *
     * @param instanceName Nelo2 instance name
     * @param brokenInfo Crash info
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     * @param sessionID Session id
     */
    protected static void crashWithInstanceName(String instanceName, BrokenInfo brokenInfo,
            String errorCode, String message, String errorLocation, String sessionID) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).crash(brokenInfo, errorCode, message, errorLocation,
                sessionID);
    }

    /**
     * Write Logcat log with the given instance
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     * @param errorLocation Error location
     */
    public static void sendLogcatWithInstanceName(String instanceName, String errorCode,
            String message, String errorLocation) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).sendLogcat(errorCode, message, errorLocation);
    }

    /**
     * Write Logcat with the given instance
     * @param instanceName Nelo2 instance name
     * @param errorCode Error code
     * @param message Log message
     */
    public static void sendLogcatWithInstanceName(String instanceName, String errorCode,
            String message) {
        if (!NeloLog.checkNeloLogInstance(instanceName)) {
            return;
        }
        NeloLog.getInstance(instanceName).sendLogcat(errorCode, message, null);
    }

    protected static String getSessionID() {
        if (!checkNeloLogInstance())
            return "";
        return NeloLog.getInstance().getSessionID();
    }

    protected static String getSessionID(String instanceName) {
        if (!checkNeloLogInstance(instanceName))
            return "";
        return NeloLog.getInstance(instanceName).getSessionID();
    }

    /**
     * Set Logcat Main Logs
     *
     * @param enabled Log catcher main will be enabled or disabled
     */
    public static void setEnableLogcatMain(boolean enabled) {
        NeloLog.setEnableLogcatMain("NELO_Default", enabled);
    }

    /**
     * Set Logcat Radio Logs
     *
     * @param enabled Log catcher radio will be enabled or disabled
     */
    public static void setEnableLogcatRadio(boolean enabled) {
        NeloLog.setEnableLogcatRadio("NELO_Default", enabled);
    }

    /**
     * Set Logcat Events Logs
     *
     * @param enabled Log catcher events will be enabled or disabled
     */
    public static void setEnableLogcatEvents(boolean enabled) {
        NeloLog.setEnableLogcatEvents("NELO_Default", enabled);
    }

    /**
     * Enable logging via the Logcat main buffer
     *
     * @param instanceName Nelo2 instance name
     * @param enabled Log catcher main will be enabled or disabled
     */
    public static void setEnableLogcatMain(String instanceName, boolean enabled) {
        try {
            NeloLog.getNeloInstance().setEnableLogcatMainInternal(instanceName, enabled);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatMain > error occur : " + e.getMessage());
        }
    }

    /**
     * Enable logging via the Logcat radio buffer
     *
     * @param instanceName Nelo2 instance name
     * @param enabled Log catcher radio will be enabled or disabled
     */
    public static void setEnableLogcatRadio(String instanceName, boolean enabled) {
        try {
            NeloLog.getNeloInstance().setEnableLogcatRadioInternal(instanceName, enabled);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatRadio > error occur : " + e.getMessage());
        }
    }

    /**
     * Enable logging via the Logcat events buffer
     *
     * @param instanceName Nelo2 instance name
     * @param enabled Log catcher events will be enabled or disabled
     */
    public static void setEnableLogcatEvents(String instanceName, boolean enabled) {
        try {
            NeloLog.getNeloInstance().setEnableLogcatEventsInternal(instanceName, enabled);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatEvents > error occur : " + e.getMessage());
        }
    }

    /**
     * Gets Logcat Main Logs status
     *
     * @return status of Log catcher main
     */
    public static boolean getEnableLogcatMain() {
        return NeloLog.getEnableLogcatMain("NELO_Default");
    }

    /**
     * Gets Logcat Radio Logs status
     *
     * @return status of Log catcher radio
     */
    public static boolean getEnableLogcatRadio() {
        return NeloLog.getEnableLogcatRadio("NELO_Default");
    }

    /**
     * Gets Logcat Events Logs status
     *
     * @return status of Log catcher events
     */
    public static boolean getEnableLogcatEvents() {
        return NeloLog.getEnableLogcatEvents("NELO_Default");
    }

    /**
     * Gets logging via the Logcat main buffer status
     *
     * @param instanceName Nelo2 instance name
     * @return status of Log catcher main
     */
    public static boolean getEnableLogcatMain(String instanceName, boolean defaultValue) {
        // The defaultValue argument is only the fallback used when no instance or stored value
        // exists. It does not set anything.
        try {
            return NeloLog.getNeloInstance().getEnableLogcatMainInternal(instanceName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatMain > error occur : " + e.getMessage());
        }
        // On failure the library default is returned, not the caller's fallback.
        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    /**
     * Gets logging via the Logcat main buffer status
     *
     * @param instanceName Nelo2 instance name
     * @return status of Log catcher main
     */
    public static boolean getEnableLogcatMain(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getEnableLogcatMainInternal(instanceName,
                    Nelo2Constants.defaultNelo2EnableLogcat);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatMain > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    /**
     * Gets logging via the Logcat radio buffer status
     *
     * @param instanceName Nelo2 instance name
     * @return status of Log catcher radio
     */
    public static boolean getEnableLogcatRadio(String instanceName, boolean defaultValue) {
        try {
            return NeloLog.getNeloInstance().getEnableLogcatRadioInternal(instanceName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatRadio > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    /**
     * Gets logging via the Logcat radio buffer status
     *
     * @param instanceName Nelo2 instance name
     * @return status of Log catcher radio
     */
    public static boolean getEnableLogcatRadio(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getEnableLogcatRadioInternal(instanceName,
                    Nelo2Constants.defaultNelo2EnableLogcat);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatRadio > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    /**
     * Gets logging via the Logcat events buffer status
     *
     * @param instanceName Nelo2 instance name
     * @return status of Log catcher events
     */
    public static boolean getEnableLogcatEvents(String instanceName, boolean defaultValue) {
        try {
            return NeloLog.getNeloInstance().getEnableLogcatEventsInternal(instanceName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatEvents > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    /**
     * Gets logging via the Logcat events buffer status
     *
     * @param instanceName Nelo2 instance name
     * @return status of Log catcher events
     */
    public static boolean getEnableLogcatEvents(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getEnableLogcatEventsInternal(instanceName,
                    Nelo2Constants.defaultNelo2EnableLogcat);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setEnableLogcatEvents > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    /**
     * Sets debug mode
     * @param enable debug mode
     */
    public static void setDebug(boolean enable) {
        NeloLog.setDebug("NELO_Default", enable);
    }

    /**
     * Returns the debug mode
     * @return debug mode
     */
    public static boolean getDebug() {
        return NeloLog.getDebug("NELO_Default");
    }

    /**
     * Returns the debug mode
     * @return debug mode
     */
    private static boolean getDebug(String instanceName, boolean defaultValue) {
        try {
            return NeloLog.getNeloInstance().getDebugInternal(instanceName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getDebug > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2Debug;
    }

    /**
     * Sets debug mode for the given instance
     * @param instanceName Nelo2 instance name
     * @param enable debug mode
     */
    public static void setDebug(String instanceName, boolean enable) {
        try {
            NeloLog.getNeloInstance().setDebugInternal(instanceName, enable);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setDebug > error occur : " + e.getMessage());
        }
    }

    /**
     * Returns the debug mode for the given instance
     * @param instanceName Nelo2 instance name
     * @return debug mode
     */
    public static boolean getDebug(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getDebugInternal(instanceName, Nelo2Constants.defaultNelo2Debug);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getDebug > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2Debug;
    }

    /**
     * Sets send init log mode
     * @param enable send init log mode
     */
    public static void setSendInitLog(boolean enable) {
        NeloLog.setSendInitLog("NELO_Default", enable);
    }

    /**
     * Returns send init log mode
     * @return send init log mode
     */
    public static boolean getSendInitLog() {
        return NeloLog.getSendInitLog("NELO_Default");
    }

    /**
     * Sets send init log mode of the given instance
     * @param instanceName Nelo2 instance name
     * @param enable send init log mode
     */
    public static void setSendInitLog(String instanceName, boolean enable) {
        try {
            NeloLog.getNeloInstance().setSendInitLogInternal(instanceName, enable);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setSendInitLog > error occur : " + e.getMessage());
        }
    }

    /**
     * Returns send init log mode for the given instance
     * @param instanceName Nelo2 instance name
     * @return send init log mode
     */
    public static boolean getSendInitLog(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getSendInitLogInternal(instanceName,
                    Nelo2Constants.defaultNelo2SendInitLog);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getSendInitLog > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2SendInitLog;
    }

    /**
     * Like getDebug with a fallback, an exception returns the library constant rather than
     * defaultValue.
     */
    private static boolean getSendInitLog(String instanceName, boolean defaultValue) {
        try {
            return NeloLog.getNeloInstance().getSendInitLogInternal(instanceName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getSendInitLog > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2SendInitLog;
    }

    /**
     * Sets Nelo2 enabled state
     * @param enable Nelo2 enable state
     */
    public static void setNeloEnable(boolean enable) {
        NeloLog.setNeloEnable("NELO_Default", enable);
    }

    /**
     * Returns Nelo2 enable state
     * @return Nelo2 enable state
     */
    public static boolean getNeloEnable() {
        return NeloLog.getNeloEnable("NELO_Default");
    }

    /**
     * Sets Nelo2 enabled state for the given instance
     * @param instanceName Nelo2 instance name
     * @param enable Nelo2 enable state
     */
    public static void setNeloEnable(String instanceName, boolean enable) {
        try {
            NeloLog.getNeloInstance().setNeloEnableInternal(instanceName, enable);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setNeloEnable > error occur : " + e.getMessage());
        }
    }

    /**
     * Returns Nelo2 enable state for the given instance
     * @param instanceName Nelo2 instance name
     * @return Nelo2 enable state
     */
    public static boolean getNeloEnable(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getNeloEnableInternal(instanceName,
                    Nelo2Constants.defaultNelo2Enable);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getNeloEnable > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2Enable;
    }

    private static boolean getNeloEnable(String instanceName, boolean defaultValue) {
        try {
            return NeloLog.getNeloInstance().getNeloEnableInternal(instanceName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getNeloEnable > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2Enable;
    }

    /**
     * Set Nelo2 send mode
     * @param mode send mode
     */
    public static void setNeloSendMode(NeloSendMode mode) {
        NeloLog.setNeloSendMode("NELO_Default", mode);
    }

    /**
     * Returns Nelo2 send mode
     * @return send mode
     */
    public static NeloSendMode getNeloSendMode() {
        return NeloLog.getNeloSendMode("NELO_Default");
    }

    /**
     * Set Nelo2 send mode
     * @param mode send mode
     */
    public static void setNeloSendMode(String instanceName, NeloSendMode mode) {
        try {
            NeloLog.getNeloInstance().setNeloSendModeInternal(instanceName, mode);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setNeloSendMode > error occur : " + e.getMessage());
        }
    }

    /**
     * Returns Nelo2 send mode of the given instance
     * @param instanceName Nelo2 instance name
     * @return send mode
     */
    public static NeloSendMode getNeloSendMode(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getNeloSendModeInternal(instanceName,
                    Nelo2Constants.defaultNelo2SendMode);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getNeloSendMode > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2SendMode;
    }

    /**
     * Returns Nelo2 send mode of the given instance
     * @param instanceName Nelo2 instance name
     * @return send mode
     */
    public static NeloSendMode getNeloSendMode(String instanceName, NeloSendMode defaultValue) {
        // defaultValue applies only when nothing is registered or stored. An exception still
        // yields the library default.
        try {
            return NeloLog.getNeloInstance().getNeloSendModeInternal(instanceName,
                    defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getNeloSendMode > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultNelo2SendMode;
    }

    /**
     * Sets Nelo2 crash report mode
     * @param mode Nelo2 crash report mode
     */
    public static void setCrashMode(CrashReportMode mode) {
        // Restarts the crash handler with the new mode. Calling this before init starts the
        // handler with a null application.
        NeloLog.getNeloInstance().setCrashModeInternal(mode);
    }

    /**
     * Returns Nelo2 crash report mode
     * @return crash report mode
     */
    public static CrashReportMode getCrashMode() {
        return NeloLog.getNeloInstance().getCrashModeInternal();
    }

    /**
     * Sets log level to filter for Nelo2
     * @param loglevel log level
     */
    public static void setLogLevelFilter(Nelo2LogLevel loglevel) {
        NeloLog.setLogLevelFilter("NELO_Default", loglevel);
    }

    /**
     * Returns current log level to filter for Nelo2
     * @return log level
     */
    public static Nelo2LogLevel getLogLevelFilter() {
        return NeloLog.getLogLevelFilter("NELO_Default");
    }

    /**
     * Sets log level to filter for the given instance
     * @param instanceName Nelo2 instance name
     * @param loglevel log level
     */
    public static void setLogLevelFilter(String instanceName, Nelo2LogLevel loglevel) {
        try {
            NeloLog.getNeloInstance().setLogLevelFilterInternal(instanceName, loglevel);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] setLogLevelFilter > error occur : " + e.getMessage());
        }
    }

    /**
     * Returns current log level to filter for the given instance
     * @param instanceName Nelo2 instance name
     * @return log level
     */
    public static Nelo2LogLevel getLogLevelFilter(String instanceName) {
        try {
            return NeloLog.getNeloInstance().getLogLevelFilterInternal(instanceName,
                    Nelo2Constants.defaultLogLevelFilter);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getLogLevelFilter > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultLogLevelFilter;
    }

    /**
     * Returns current log level to filter for the given instance
     * @param instanceName Nelo2 instance name
     * @return log level
     */
    public static Nelo2LogLevel getLogLevelFilter(String instanceName,
            Nelo2LogLevel defaultValue) {
        // The caller's default is used only for an unknown name with nothing stored.
        try {
            return NeloLog.getNeloInstance().getLogLevelFilterInternal(instanceName, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "[NELO2] getLogLevelFilter > error occur : " + e.getMessage());
        }
        return Nelo2Constants.defaultLogLevelFilter;
    }

    /**
     * Installs the process-wide crash handler at most once. Returns false if one is already held
     * here, or if the current default uncaught-exception handler is already a CrashHandler. Only
     * the first instance name to get here owns crash reporting, and its debug flag is read at that
     * moment.
     */
    public boolean startCrashHandler(Application androidApplication,
            CrashReportMode crashReportMode, String instanceName) {
        if (NeloLog.crashHandler != null) {
            Log.w(TAG, "[startCrashHandler] crashHandler already inited.");
            return false;
        }
        // prevent infinite recursion if a CrashHandler is already the default handler
        Thread.UncaughtExceptionHandler currentExceptionHandler = Thread
                .getDefaultUncaughtExceptionHandler();
        // Wrapping an existing CrashHandler would route an uncaught exception back into itself.
        if (currentExceptionHandler instanceof CrashHandler) {
            return false;
        }
        NeloLog.crashHandler = new CrashHandler(androidApplication, crashReportMode, instanceName,
                getDebug(instanceName));

        return true;
    }

    /**
     * Only works after init has installed the crash handler. Otherwise it logs an error and drops
     * the callback.
     */
    public static void setNeloCrashCallback(NeloCrashCallback neloCrashCallback) {
        if (NeloLog.crashHandler == null) {
            Log.e(TAG, "[NeloLog] crashHandler is null. It need to NeloLog.init().");
            return;
        }
        NeloLog.crashHandler.setNeloCrashCallback(neloCrashCallback);
    }

    /**
     * Removes the crash handler only while it is still the thread default handler. If another
     * handler was installed on top of it, this field stays set and the call returns false, so a
     * later startCrashHandler also returns false.
     */
    private boolean stopCrashHandler() {
        if (NeloLog.crashHandler == null) {
            return false;
        }
        if (NeloLog.crashHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            return false;
        }
        // The field is cleared only after the handler reports a successful stop, so a failed stop
        // leaves it registered.
        if (!NeloLog.crashHandler.stopCrashHandler()) {
            return false;
        }
        NeloLog.crashHandler = null;
        return true;
    }

    /**
     * Sends queued events directly on the calling thread through the default instance's transport.
     * An uninitialised default instance raises an exception that is only logged, so the queue is
     * left untouched in that case.
     */
    private synchronized void flushInternal() {
        try {
            NeloLogInstance neloLogInstance = NeloLog.getInstance();
            if (neloLogInstance != null) {
                if (!neloLogInstance.isInit()) {
                    throw new RuntimeException("Nelo2Log: NeloLog is uninitialized or disabled!");
                }
                // The loop drains the shared queue, so events queued by other named instances also
                // go out through the default transport.
                while (logQueue.size() > 0) {
                    NeloEvent log = logQueue.get();
                    NeloLog.getInstance().getTransport().sendNeloEvent(log);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "[flushInternal] : " + e.getMessage());
        }
    }

    /**
     * Returns the stored level for the name, or defaultValue when none is stored.
     */
    private Nelo2LogLevel checkInitValue(HashMap<String, Nelo2LogLevel> map, String instanceName,
            Nelo2LogLevel defaultValue) {
        try {
            Nelo2LogLevel result = map.get(instanceName);
            if (result == null) {
                return defaultValue;
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "[checkInitValue] Nelo2LogLevel error occur : " + e.getMessage()
                    + " / default : " + defaultValue);
            return defaultValue;
        }
    }

    private NeloSendMode checkInitValue(HashMap<String, NeloSendMode> map, String instanceName,
            NeloSendMode defaultValue) {
        try {
            NeloSendMode result = map.get(instanceName);
            if (result == null) {
                return defaultValue;
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "[checkInitValue] NeloSendMode error occur : " + e.getMessage()
                    + " / default : " + defaultValue);
            return defaultValue;
        }
    }

    /**
     * Unboxes the stored flag. An absent key yields defaultValue instead of a
     * NullPointerException.
     */
    private boolean checkInitValue(HashMap<String, Boolean> map, String instanceName,
            boolean defaultValue) {
        try {
            Boolean result = map.get(instanceName);
            if (result == null) {
                return defaultValue;
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "[checkInitValue] Boolean error occur : " + e.getMessage() + " / default : "
                    + defaultValue);
            return defaultValue;
        }
    }

    /**
     * The Integer overload has no null check. A missing key unboxes null, throws
     * NullPointerException, and falls back to defaultValue through the catch.
     */
    private int checkInitValue(HashMap<String, Integer> map, String instanceName, int defaultValue) {
        try {
            return map.get(instanceName);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Initialises or re-initialises one named instance under initLock so concurrent init calls
     * cannot both replace the same map entry. An instance that already reports isInit keeps its
     * object and is configured again. Otherwise any stale entry is dropped and a fresh
     * NeloLogInstance is registered before the settings are applied. Returns false, logging the
     * message, if any step throws. A null androidApplication ends here with false, because
     * getApplicationContext is called on it.
     */
    public boolean initInternal(final String instanceName, Application androidApplication,
            String server, int serverPort, String projectName, String projectVersion, String userId) {
        initLock.lock();
        try {
            NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
            if (neloLogInstance != null && neloLogInstance.isInit() == true) {
                Log.w(TAG, "[NeloLog] Already NeloLog inited");
            } else {
                // The old entry is removed before the new one is put, so a half-initialised
                // instance never stays visible under this name.
                NeloLog.getInstanceList().remove(instanceName);
                neloLogInstance = new NeloLogInstance();
                NeloLog.getInstanceList().put(instanceName, neloLogInstance);
            }

            NeloLog.androidApplication = androidApplication;
            NeloLog.androidContext = androidApplication.getApplicationContext();
            // The debug flag first, as the queue, the sender thread and the crash handler read it
            // from the instance.
            neloLogInstance.setDebug(checkInitValue(debug, instanceName,
                    Nelo2Constants.defaultNelo2Debug));

            // The queue and the sender thread are process-wide and created only by the first init.
            // Later inits of other instances share them, and their debug flag reflects whichever
            // instance name came first.
            if (NeloLog.logQueue == null) {
                NeloLog.logQueue = new LogQueue();
                NeloLog.logQueue.setDebug(getDebug(instanceName));
            }

            if (NeloLog.logSendThread == null) {
                NeloLog.logSendThread = new LogSendThread(NeloLog.logQueue);
                NeloLog.logSendThread.setDebug(getDebug(instanceName));
                // The thread is started only once. A second start on the same Thread would throw
                // IllegalThreadStateException and make init return false.
                NeloLog.logSendThread.start();
            }

            // Start CrashHandler
            this.startCrashHandler(NeloLog.androidApplication, getCrashMode(), instanceName);

            // Settings stored by the setters before init win. checkInitValue falls back to the
            // constant defaults only for names that were never set, so calling setDebug or
            // setLogLevelFilter before init is honoured.
            neloLogInstance.setDebug(checkInitValue(debug, instanceName,
                    Nelo2Constants.defaultNelo2Debug));
            neloLogInstance.setNeloEnable(checkInitValue(nelo2Enable, instanceName,
                    Nelo2Constants.defaultNelo2Enable));
            neloLogInstance.setSendInitLog(checkInitValue(sendInitLog, instanceName,
                    Nelo2Constants.defaultNelo2SendInitLog));
            neloLogInstance.setNeloSendMode(checkInitValue(neloSendMode, instanceName,
                    Nelo2Constants.defaultNelo2SendMode));
            // 1048576 bytes is 1 MiB, the default cap used when no size was stored for this name.
            neloLogInstance.setMaxFileSize(checkInitValue(neloMaxFileSizeList, instanceName,
                    Nelo2Constants.NELO_FILE_QUEUE_MAX_SIZE));
            neloLogInstance.setLogLevelFilter(checkInitValue(logLevelFilter, instanceName,
                    Nelo2Constants.defaultLogLevelFilter));
            neloLogInstance.setEnableLogcatMain(checkInitValue(enableLogcatMain, instanceName,
                    Nelo2Constants.defaultNelo2EnableLogcat));
            neloLogInstance.setEnableLogcatRadio(checkInitValue(enableLogcatRadio, instanceName,
                    Nelo2Constants.defaultNelo2EnableLogcat));
            neloLogInstance.setEnableLogcatEvents(checkInitValue(enableLogcatEvents, instanceName,
                    Nelo2Constants.defaultNelo2EnableLogcat));

            // The instance must be configured before init runs, so that init already sees the
            // debug, enable and logcat flags stored above.
            neloLogInstance.init(instanceName, NeloLog.androidApplication, server, serverPort,
                    projectName, projectVersion, userId);
            // These are read back through the public getters, which answer from the instance that
            // is now registered. So this keeps whatever type and source the instance already
            // holds.
            neloLogInstance.setLogType(getLogType(instanceName));
            neloLogInstance.setLogSource(getLogSource(instanceName));

            return true;
        } catch (Exception e) {
            Log.e(TAG, "[Init] error occur : " + e.getMessage());
            return false;
        } finally {
            initLock.unlock();
        }
    }

    /**
     * Annotation-driven init for the default instance. Values come from the NeloConf annotation on
     * the Application class through getConfig, unless a setter already stored a value for
     * "NELO_Default". It uses the same lock and the same replace-or-reuse rule as the named init.
     */
    public boolean initInternal(Application androidApplication) {
        initLock.lock();
        try {
            NeloLogInstance neloLogInstance = NeloLog.getInstance();
            if (neloLogInstance != null && neloLogInstance.isInit() == true) {
                Log.w(TAG, "[NeloLog] Already NeloLog inited");
            } else {
                NeloLog.getInstanceList().remove("NELO_Default");
                neloLogInstance = new NeloLogInstance();
                NeloLog.getInstanceList().put("NELO_Default", neloLogInstance);
            }

            NeloLog.androidApplication = androidApplication;
            NeloLog.androidContext = androidApplication.getApplicationContext();
            // getConfig builds the configuration from androidApplication only when none was set.
            // So androidApplication must be assigned first, or the annotation would be read from a
            // null application.
            NeloLog.nelo2Configuration = getConfig();
            // The debug flag first, as the queue, the sender thread and the crash handler read it
            // from the instance.
            neloLogInstance.setDebug(checkInitValue(debug, "NELO_Default",
                    nelo2Configuration.debug()));

            // A crash mode chosen earlier through setCrashMode takes precedence over the
            // annotation. The annotation value is used only when none was chosen.
            this.crashReportMode = (this.crashReportMode == null) ?
                this.nelo2Configuration.mode() : this.crashReportMode;

            // Start CrashHandler
            this.startCrashHandler(androidApplication, this.crashReportMode, "NELO_Default");

            if (NeloLog.logQueue == null) {
                NeloLog.logQueue = new LogQueue();
                NeloLog.logQueue.setDebug(this.getDebug());
            }

            if (NeloLog.logSendThread == null) {
                NeloLog.logSendThread = new LogSendThread(NeloLog.logQueue);
                NeloLog.logSendThread.setDebug(this.getDebug());
                NeloLog.logSendThread.start();
            }

            // Logger instance inited.
            neloLogInstance.setDebug(checkInitValue(debug, "NELO_Default",
                    nelo2Configuration.debug()));
            neloLogInstance.setNeloEnable(checkInitValue(nelo2Enable,
                    "NELO_Default", Nelo2Constants.defaultNelo2Enable));
            neloLogInstance.setSendInitLog(checkInitValue(sendInitLog,
                    "NELO_Default", nelo2Configuration.sendInitLog()));
            neloLogInstance.setNeloSendMode(checkInitValue(neloSendMode,
                    "NELO_Default", nelo2Configuration.sendMode()));
            neloLogInstance.setMaxFileSize(checkInitValue(neloMaxFileSizeList,
                    "NELO_Default", Nelo2Constants.NELO_FILE_QUEUE_MAX_SIZE));
            neloLogInstance.setLogLevelFilter(checkInitValue(logLevelFilter,
                    "NELO_Default", nelo2Configuration.logLevel()));
            neloLogInstance.setEnableLogcatMain(checkInitValue(enableLogcatMain,
                    "NELO_Default", nelo2Configuration.enableSendLogCatMain()));
            neloLogInstance.setEnableLogcatRadio(checkInitValue(enableLogcatRadio,
                    "NELO_Default", nelo2Configuration.enableSendLogCatRadio()));
            neloLogInstance.setEnableLogcatEvents(checkInitValue(enableLogcatEvents,
                    "NELO_Default", nelo2Configuration.enableSendLogCatEvents()));

            // This init overload takes no user id. The server, port and project all come from the
            // configuration.
            neloLogInstance.init("NELO_Default", androidApplication,
                    nelo2Configuration.collectorUrl(), nelo2Configuration.serverPort(),
                    nelo2Configuration.projectName(), nelo2Configuration.projectVersion());

            neloLogInstance.setLogType(nelo2Configuration.logType());
            neloLogInstance.setLogSource(nelo2Configuration.logSource());

            return true;
        } catch (Exception e) {
            Log.e(TAG, "[Init] : " + e.getMessage());
            return false;
        } finally {
            initLock.unlock();
        }
    }

    /**
     * The setters share one rule. The value is applied to the live instance if there is one, and
     * it is always stored, so a later init or re-init reapplies it.
     */
    private void setDebugInternal(String instanceName, boolean enable) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setDebug(enable);
        }
        this.debug.put(instanceName, enable);
    }

    /**
     * The getters share one precedence order. A registered instance answers first, then a value
     * stored by the setter, then the caller's default. Once an instance exists, the stored map is
     * no longer read.
     */
    private boolean getDebugInternal(String instanceName, boolean defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getDebug();
        }
        if (this.debug.get(instanceName) != null) {
            return this.debug.get(instanceName);
        }
        return defaultValue;
    }

    private void setSendInitLogInternal(String instanceName, boolean enable) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setSendInitLog(enable);
        }
        this.sendInitLog.put(instanceName, enable);
    }

    private boolean getSendInitLogInternal(String instanceName, boolean defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getSendInitLog();
        }
        if (this.sendInitLog.get(instanceName) != null) {
            return this.sendInitLog.get(instanceName);
        }
        return defaultValue;
    }

    private void setNeloEnableInternal(String instanceName, boolean enabled) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setNeloEnable(enabled);
        }
        this.nelo2Enable.put(instanceName, enabled);
    }

    private boolean getNeloEnableInternal(String instanceName, boolean defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getNeloEnable();
        }
        if (this.nelo2Enable.get(instanceName) != null) {
            return this.nelo2Enable.get(instanceName);
        }
        return defaultValue;
    }

    private void setNeloSendModeInternal(String instanceName, NeloSendMode mode) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setNeloSendMode(mode);
        }
        this.neloSendMode.put(instanceName, mode);
    }

    /**
     * Prefers the live instance's mode over the stored one, so the two can differ only before
     * init.
     */
    private NeloSendMode getNeloSendModeInternal(String instanceName, NeloSendMode defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getNeloSendMode();
        }
        if (this.neloSendMode.get(instanceName) != null) {
            return this.neloSendMode.get(instanceName);
        }
        return defaultValue;
    }

    /**
     * Changing the mode restarts the handler so the new mode takes effect. If the stop fails, the
     * mode field is still updated but startCrashHandler returns false, and the old handler keeps
     * running with its old mode.
     */
    private void setCrashModeInternal(CrashReportMode mode) {
        stopCrashHandler();
        this.crashReportMode = mode;
        // Start CrashHandler
        this.startCrashHandler(NeloLog.androidApplication, mode, "NELO_Default");
    }

    /**
     * Returns the stored mode, or the library default when none was set.
     */
    private CrashReportMode getCrashModeInternal() {
        if( this.crashReportMode != null ) {
            return this.crashReportMode;
        }
        return Nelo2Constants.defaultNelo2CrashReportMode;
    }

    private void setLogLevelFilterInternal(String instanceName, Nelo2LogLevel loglevel) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setLogLevelFilter(loglevel);
        }
        this.logLevelFilter.put(instanceName, loglevel);
    }

    /**
     * Same precedence as the other getters: live instance, then stored value, then defaultValue.
     */
    private Nelo2LogLevel getLogLevelFilterInternal(String instanceName,
            Nelo2LogLevel defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getLogLevelFilter();
        }
        if (this.logLevelFilter.get(instanceName) != null) {
            return this.logLevelFilter.get(instanceName);
        }
        return defaultValue;
    }

    /**
     * Same precedence as the other getters. The fallback is 1048576 bytes, which is 1 MiB.
     */
    private int getMaxFileSizeInternal(String instanceName) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getMaxFileSize();
        }
        if (this.neloMaxFileSizeList.get(instanceName) != null) {
            return this.neloMaxFileSizeList.get(instanceName);
        }
        return Nelo2Constants.NELO_FILE_QUEUE_MAX_SIZE;
    }

    private void setMaxFileSizeInternal(String instanceName, int max_file_size) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setMaxFileSize(max_file_size);
        }
        this.neloMaxFileSizeList.put(instanceName, max_file_size);
    }

    /**
     * Clears the main, radio and events logcat buffers by launching the logcat command once per
     * buffer. Returns false when any launch throws.
     */
    public class LogCatClearAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // exec only starts each process. The commands are not waited on, so true means
                // launched, not finished.
                Runtime.getRuntime().exec("logcat -b main -c");
                Runtime.getRuntime().exec("logcat -b radio -c");
                Runtime.getRuntime().exec("logcat -b events -c");
            } catch (IOException e) {
                Log.e(TAG, "[NeloLog] LogCatClearAsyncTask : logcat clear failed IOException> " + e.getMessage());
                return false;
            } catch (Exception e) {
                Log.e(TAG, "[NeloLog] LogCatClearAsyncTask : logcat clear failed Exception> " + e.getMessage());
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Blocks the caller until the background task finishes, so calling this on the main thread
     * stalls it while the three logcat commands are launched. Interruption or task failure gives
     * false.
     */
    private Boolean clearLogcatInternal() {
        try {
            return new LogCatClearAsyncTask().execute().get();
        } catch (InterruptedException e) {
            return false;
        } catch (ExecutionException e) {
            return false;
        }
    }

    /**
     * The logcat flags are pushed to the transport as well as to the instance, so a transport that
     * already exists picks up the change without a re-init.
     */
    private void setEnableLogcatMainInternal(String instanceName, boolean enabled) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setEnableLogcatMain(enabled);

            Transport transport = neloLogInstance.getTransport();
            if (transport != null) {
                transport.setEnableLogcatMain(enabled);
            }
        }
        this.enableLogcatMain.put(instanceName, enabled);
    }

    /**
     * Returns a boxed value, which the public wrapper unboxes into its boolean result.
     */
    private Boolean getEnableLogcatMainInternal(String instanceName, boolean defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getEnableLogcatMainInternal();
        }
        if (this.enableLogcatMain.get(instanceName) != null) {
            return this.enableLogcatMain.get(instanceName);
        }
        return defaultValue;
    }

    private void setEnableLogcatRadioInternal(String instanceName, boolean enabled) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setEnableLogcatRadio(enabled);

            Transport transport = neloLogInstance.getTransport();
            if (transport != null) {
                transport.setEnableLogcatRadio(enabled);
            }
        }
        this.enableLogcatRadio.put(instanceName, enabled);
    }

    private Boolean getEnableLogcatRadioInternal(String instanceName, boolean defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getEnableLogcatRadioInternal();
        }
        if (this.enableLogcatRadio.get(instanceName) != null) {
            return this.enableLogcatRadio.get(instanceName);
        }
        return defaultValue;
    }

    private void setEnableLogcatEventsInternal(String instanceName, boolean enabled) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            neloLogInstance.setEnableLogcatEvents(enabled);

            Transport transport = neloLogInstance.getTransport();
            if (transport != null) {
                transport.setEnableLogcatEvents(enabled);
            }

        }
        this.enableLogcatEvents.put(instanceName, enabled);
    }

    private Boolean getEnableLogcatEventsInternal(String instanceName, boolean defaultValue) {
        NeloLogInstance neloLogInstance = NeloLog.getInstance(instanceName);
        if (neloLogInstance != null) {
            return neloLogInstance.getEnableLogcatEventsInternal();
        }
        if (this.enableLogcatEvents.get(instanceName) != null) {
            return this.enableLogcatEvents.get(instanceName);
        }
        return defaultValue;
    }
}
