/*
 * Groups the key strings under which event fields are sent, the collector hosts and ports, and the
 * defaults Nelo2Configuration returns when neither a setter nor a NeloConf instance supplies a
 * value. The reservedKeyword array repeats every NELO_FIELD_* value as a literal, 27 in all, so a
 * new or renamed field key must be changed in both places. ThriftConnector reads NULL and
 * DEFAULT_CHARSET from here.
 */
package com.nhncorp.nelo2.android;

public class Nelo2Constants {

	// NELO2 Basic Field
	public static final String NELO_FIELD_LOGLEVEL = "logLevel";
	public static final String NELO_FIELD_ERRORCODE = "errorCode";
	public static final String NELO_FIELD_USERID= "UserId";
	public static final String NELO_FIELD_LOCATION= "Location";

	public static final String NELO_FIELD_PLATFORM = "Platform";
	public static final String NELO_FIELD_CARRIER = "Carrier";
	public static final String NELO_FIELD_NETWORKTYPE = "NetworkType";
	public static final String NELO_FIELD_DEVICEMODEL = "DeviceModel";
	public static final String NELO_FIELD_COUNTRYCODE = "CountryCode";

	public static final String NELO_FIELD_NELOSDK = "NeloSDK";
	public static final String NELO_FIELD_EXCEPTION = "Exception";
	public static final String NELO_FIELD_CAUSE = "Cause";
	public static final String NELO_FIELD_SESSIONID= "SessionID";
    public static final String NELO_FIELD_NELOINSTALLID = "NeloInstallID";

    // for crash log
	public static final String NELO_FIELD_LOCALE = "Locale";
	public static final String NELO_FIELD_DMPDATA = "DmpData";
	public static final String NELO_FIELD_ROOTING = "Rooted";

	// Log Cat Log name
	public static final String NELO_FIELD_LOGCAT_MAIN = "LogcatMain";
	public static final String NELO_FIELD_LOGCAT_RADIO = "LogcatRadio";
	public static final String NELO_FIELD_LOGCAT_EVENTS = "LogcatEvents";

	// information for error report
	public static final String NELO_FIELD_PROJECT_NAME = "projectName";
	public static final String NELO_FIELD_PROJECT_VERSION = "projectVersion";
	public static final String NELO_FIELD_LOG_SOURCE = "logSource";
	public static final String NELO_FIELD_LOG_TYPE = "logType";
	public static final String NELO_FIELD_HOST = "host";
	public static final String NELO_FIELD_SENDTIME = "sendTime";
	public static final String NELO_FIELD_BODY = "body";

	public static final String RES_DIALOG_ICON = "resDialogIcon";
	public static final String RES_DIALOG_Title = "resDialogTitle";
	public static final String RES_DIALOG_Text = "resDialogText";
	public static final String BROKEN_INFO = "BROKEN_INFO";
	// Reserved Keyword for Fixed Field.

	public static final String[] reservedKeyword = { "body",
		"Carrier",
		"Cause",
		"CountryCode",
		"DeviceModel",
		"DmpData",
		"errorCode",
		"Exception",
		"host",
		"Locale",
		"Location",
		"logSource",
		"logType",
		"LogcatEvents",
		"LogcatMain",
		"LogcatRadio",
        "logLevel",
		"NeloInstallID",
		"NeloSDK",
		"NetworkType",
		"Platform",
		"projectName",
		"projectVersion",
		"Rooted",
		"sendTime",
		"SessionID",
		"UserId",
	};

	/**
	 * COLLECTOR_URL_NAVER is the host that Nelo2Configuration.collectorUrl() returns when nothing
	 * else is configured.
	 */
	final public static String COLLECTOR_URL_NAVER = "collector-one.example";
    final public static String COLLECTOR_URL_NHNENT = "collector-two.example";
    final public static String COLLECTOR_URL_NHNENT_USA = "collector-three.example";
    final public static String COLLECTOR_URL_LINE = "collector-four.example";


	/**
	 * SERVER_PORT_THRIFT is the last-resort port in Nelo2Configuration.serverPort().
	 */
	final public static int SERVER_PORT_THRIFT = 10006;
	final public static int SERVER_PORT_HTTPS = 443;

	/**
	 * Charset name that ThriftConnector.toMessage passes to URLEncoder.encode when encoding is
	 * requested.
	 */
	final public static String DEFAULT_CHARSET = "UTF-8";

	public static final String CRASHDUMP = "CrashDump";

	public static final String NELOSDKVALUE = "nelo-android-sdk-0.10.0";
	public static final String THRIFT = "thrift";
	/**
	 * ThriftConnector substitutes this for an empty or null custom field value, so the key is
	 * still sent.
	 */
	public static final String NULL = "-";
    public static final String UNKNOWN = "Unknown";

    public static final String DEFAULT_LOGSOURCE = "nelo2-android";
    public static final String DEFAULT_LOGTYPE = "nelo2-log";
    public static final String DEFAULT_PROJECT_NAME = "nelo2-android-test";
    public static final String DEFAULT_PROJECT_VERSION = "1.0.0";
    public static final String DEFAULT_SERVER_LOOPBACK = "127.0.0.1";
    public static final String FILE_FORMAT_VERSION = "1_0";

    public static final String ANDROID = "Android ";
    public static final String ROOTED = "Rooted";
    public static final String NOT_ROOTED = "Not Rooted";

    /**
     * The platform's stock alert drawable id, used by resDialogIcon(); the title and text getters
     * fall back to DEFAULT_RES_VALUE instead.
     */
    public static final int DEFAULT_DIALOG_ICON = android.R.drawable.ic_dialog_alert;
    /**
     * Zero is also the unset marker for the dialog resource fields in Nelo2Configuration, whose
     * getters accept only values above zero.
     */
    public static final int DEFAULT_RES_VALUE = 0;

    public static final String CRASH_DEFAULT_LOG = "Nelo Crash Log";
    public static final String NELO_DEFAULT_LOG = "Nelo Log";

    public static final String NELO_DEFAULT_INSTANCE_NAME = "NELO_Default";

    /**
     * These are boxed, and they are unboxed where Nelo2Configuration's boolean getters return
     * them.
     */
    public static final Boolean defaultNelo2Enable = true;
    public static final Boolean defaultNelo2Debug = false;
    public static final Boolean defaultNelo2EnableLogcat = false;
    public static final Boolean defaultNelo2SendInitLog = false;
    public static final Nelo2LogLevel defaultLogLevelFilter = Nelo2LogLevel.DEBUG;

    public static final NeloSendMode defaultNelo2SendMode = NeloSendMode.ALL;
    public static final CrashReportMode defaultNelo2CrashReportMode = CrashReportMode.SLIENT;

	/**
	 * 1024 * 1024 = 1,048,576.
	 */
	public static final int NELO_FILE_QUEUE_MAX_SIZE = 1024 * 1024;

    /**
     * These values match the Android API levels of those releases.
     */
    public static final int ICE_CREAM_SANDWICH_4_0 = 14;
    public static final int JELLY_BEAN_4_2 = 17;
}
