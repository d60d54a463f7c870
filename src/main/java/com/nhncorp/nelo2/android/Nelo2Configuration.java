/*
 * Resolves each NELO setting through three layers: a value set on this object wins, otherwise the
 * wrapped NeloConf instance answers, and the Nelo2Constants default is used only when no instance
 * was given. Each getter has its own "unset" test: null for the String, enum and boxed Boolean
 * fields, and zero or less for the int fields. Setters fill only the first layer, so they take
 * effect on the next getter call in any order. The wrapped instance's answer is returned as is, so
 * with a non-null NeloConf the constants are never reached.
 */
package com.nhncorp.nelo2.android;

import com.nhncorp.nelo2.annotation.NeloConf;

import java.lang.annotation.Annotation;

public class Nelo2Configuration implements NeloConf {

	/**
	 * These fields are package-private, so code in this package can assign them directly. They
	 * start at DEFAULT_RES_VALUE (0), which the getters treat as unset because only values above
	 * zero override.
	 */
	int resDialogIcon = Nelo2Constants.DEFAULT_RES_VALUE;
	int resDialogTitle = Nelo2Constants.DEFAULT_RES_VALUE;
	int resDialogText = Nelo2Constants.DEFAULT_RES_VALUE;

	/**
	 * This is the second lookup layer and may be null, in which case every getter falls back to
	 * Nelo2Constants.
	 */
	private NeloConf neloConf;
	private String collectorUrl = null ;
	/**
	 * -1 marks the port as unset; serverPort() accepts only positive values, so 0 falls through as
	 * well.
	 */
	private int serverPort = -1;
	private String projectName = null;
	private String projectVersion = null;
	private String logType = null;
	private String logSource = null;
	private CrashReportMode mode = null;
	private NeloSendMode sendMode = null;
	/**
	 * Boxed so that null can mean unset. The setters below take a primitive and box it, so once a
	 * flag is set it cannot return to unset.
	 */
	private Boolean enableSendLogCatMain;
	private Boolean enableSendLogCatRadio;
	private Boolean enableSendLogCatEvents;
	private Boolean debug;
	private Boolean sendInitLog;
	private Nelo2LogLevel logLevel = null;

    /**
     * Keeps the reference, and each getter call reads through it again rather than copying values
     * at construction.
     */
    public Nelo2Configuration(NeloConf neloConf) {
        this.neloConf = neloConf;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return null;
    }

    @Override
    public String collectorUrl() {
        if( collectorUrl != null)
            return collectorUrl;

        if( neloConf != null)
            return neloConf.collectorUrl();

        return Nelo2Constants.COLLECTOR_URL_NAVER;
    }

    @Override
    public int serverPort() {
        // Example: after setServerPort(443) this returns 443; after setServerPort(0) with a null
        // neloConf it returns SERVER_PORT_THRIFT, 10006.
        if( serverPort > 0)
            return serverPort;

        if( neloConf != null)
            return neloConf.serverPort();

        return Nelo2Constants.SERVER_PORT_THRIFT;
    }

    @Override
    public String projectName() {
        if( projectName != null)
            return projectName;

        if( neloConf != null)
            return neloConf.projectName();

        return Nelo2Constants.DEFAULT_PROJECT_NAME;
    }

    @Override
    public String projectVersion() {
        if( projectVersion != null)
            return projectVersion;

        if( neloConf != null)
            return neloConf.projectVersion();

        return Nelo2Constants.DEFAULT_PROJECT_VERSION;
    }

    @Override
    public String logType() {
        if( logType != null)
            return logType;

        if( neloConf != null)
            return neloConf.logType();

        return Nelo2Constants.DEFAULT_LOGTYPE;
    }

    @Override
    public String logSource() {
        if( logSource != null)
            return logSource;

        if( neloConf != null)
            return neloConf.logSource();

        return Nelo2Constants.DEFAULT_LOGSOURCE;
    }

    @Override
    public CrashReportMode mode() {
        if( mode != null)
            return mode;

        if( neloConf != null)
            return neloConf.mode();

        return Nelo2Constants.defaultNelo2CrashReportMode;
    }

    @Override
    public NeloSendMode sendMode() {
        if( sendMode != null)
            return sendMode;

        if( neloConf != null)
            return neloConf.sendMode();

        return Nelo2Constants.defaultNelo2SendMode;
    }

    @Override
    public Nelo2LogLevel logLevel() {
        if( logLevel != null)
            return logLevel;

        if( neloConf != null)
            return neloConf.logLevel();

        return Nelo2Constants.defaultLogLevelFilter;
    }

    @Override
    public int resDialogIcon() {
        // Unlike the title and text, an unresolved icon falls back to the platform alert icon
        // rather than to 0.
        if( resDialogIcon > 0)
            return resDialogIcon;

        if( neloConf != null)
            return neloConf.resDialogIcon();

        return Nelo2Constants.DEFAULT_DIALOG_ICON;
    }

    @Override
    public int resDialogText() {
        if( resDialogText > 0)
            return resDialogText;

        if( neloConf != null)
            return neloConf.resDialogText();

        // With no override and no wrapped instance the result is 0, the same value that marks the
        // field as unset.
        return Nelo2Constants.DEFAULT_RES_VALUE;
    }

    @Override
    public int resDialogTitle() {
        if( resDialogTitle > 0)
            return resDialogTitle;

        if( neloConf != null)
            return neloConf.resDialogTitle();

        return Nelo2Constants.DEFAULT_RES_VALUE;
    }

    @Override
    public boolean enableSendLogCatMain() {
        // The Boolean is unboxed on return, and the Boolean constant used as the last resort is
        // unboxed the same way.
        if( enableSendLogCatMain != null )
            return enableSendLogCatMain;

        if( neloConf != null)
            return neloConf.enableSendLogCatMain();

        // All three logcat flags share this one default, so their last-resort values cannot
        // differ.
        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    @Override
    public boolean enableSendLogCatRadio() {
        if( enableSendLogCatRadio != null )
            return enableSendLogCatRadio;

        if( neloConf != null)
            return neloConf.enableSendLogCatRadio();

        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    @Override
    public boolean enableSendLogCatEvents() {
        if( enableSendLogCatEvents != null )
            return enableSendLogCatEvents;

        if( neloConf != null)
            return neloConf.enableSendLogCatEvents();

        return Nelo2Constants.defaultNelo2EnableLogcat;
    }

    @Override
    public boolean debug() {
        if( debug != null )
            return debug;

        if( neloConf != null)
            return neloConf.debug();

        return Nelo2Constants.defaultNelo2Debug;
    }

    @Override
    public boolean sendInitLog() {
        if( sendInitLog != null )
            return sendInitLog;

        if( neloConf != null)
            return neloConf.sendInitLog();

        return Nelo2Constants.defaultNelo2SendInitLog;
    }

    /**
     * Passing null restores fall-through to the wrapped instance or the default; the other String
     * and enum setters behave the same way.
     */
    public void setCollectorUrl(String collectorUrl) {
        this.collectorUrl = collectorUrl;
    }

    /**
     * A value of zero or less is stored but ignored by serverPort(), which then falls through.
     */
    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public void setMode(CrashReportMode mode) {
        this.mode = mode;
    }

    /**
     * The argument is boxed into the Boolean field, so even false counts as set and hides the
     * wrapped instance's value.
     */
    public void setEnableSendLogCatMain(boolean enableSendLogCatMain) {
        this.enableSendLogCatMain = enableSendLogCatMain;
    }

    public void setEnableSendLogCatRadio(boolean enableSendLogCatRadio) {
        this.enableSendLogCatRadio = enableSendLogCatRadio;
    }

    public void setEnableSendLogCatEvents(boolean enableSendLogCatEvents) {
        this.enableSendLogCatEvents = enableSendLogCatEvents;
    }

    /**
     * As with the port, only values above zero take effect in the resource getters.
     */
    public void setResDialogIcon(int resDialogIcon) {
        this.resDialogIcon = resDialogIcon;
    }

    public void setResDialogTitle(int resDialogTitle) {
        this.resDialogTitle = resDialogTitle;
    }

    public void setResDialogText(int resDialogText) {
        this.resDialogText = resDialogText;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setSendInitLog(boolean sendInitLog) {
        this.sendInitLog = sendInitLog;
    }

    public void setLogLevel(Nelo2LogLevel logLevel) { this.logLevel = logLevel; }

    @Override
    public String toString() {
        // Prints the raw fields, not the resolved values, so an unset port shows as -1 and unset
        // flags show as null.
        return "Nelo2Configuration{" +
                "resDialogIcon=" + resDialogIcon +
                ", resDialogTitle=" + resDialogTitle +
                ", resDialogText=" + resDialogText +
                ", neloConf=" + neloConf +
                ", collectorUrl='" + collectorUrl + '\'' +
                ", serverPort=" + serverPort +
                ", projectName='" + projectName + '\'' +
                ", projectVersion='" + projectVersion + '\'' +
                ", logType='" + logType + '\'' +
                ", logSource='" + logSource + '\'' +
                ", mode=" + mode +
                ", sendMode=" + sendMode +
                ", enableSendLogCatMain=" + enableSendLogCatMain +
                ", enableSendLogCatRadio=" + enableSendLogCatRadio +
                ", enableSendLogCatEvents=" + enableSendLogCatEvents +
                ", debug=" + debug +
                ", sendInitLog=" + sendInitLog +
                ", logLevel=" + logLevel +
                '}';
    }
}
