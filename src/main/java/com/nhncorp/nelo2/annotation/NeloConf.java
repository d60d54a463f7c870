/*
 * Every attribute has a default, so a bare @NeloConf is valid, and a value given on the annotation
 * overrides only that attribute. RUNTIME retention lets reflection read it while the app runs, and
 * the TYPE target limits it to classes.
 */
package com.nhncorp.nelo2.annotation;

import com.nhncorp.nelo2.android.CrashReportMode;
import com.nhncorp.nelo2.android.Nelo2Constants;
import com.nhncorp.nelo2.android.Nelo2LogLevel;
import com.nhncorp.nelo2.android.NeloSendMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NELO2 settings on the app's Application class, read by NeloLog.init(Application). The defaults
 * are those of Nelo2Constants.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NeloConf {

    String collectorUrl() default Nelo2Constants.COLLECTOR_URL_NAVER;

    int serverPort() default Nelo2Constants.SERVER_PORT_THRIFT;

    String projectName() default Nelo2Constants.DEFAULT_PROJECT_NAME;

    String projectVersion() default Nelo2Constants.DEFAULT_PROJECT_VERSION;

    String logType() default Nelo2Constants.DEFAULT_LOGTYPE;

    String logSource() default Nelo2Constants.DEFAULT_LOGSOURCE;

    CrashReportMode mode() default CrashReportMode.SLIENT;

    NeloSendMode sendMode() default NeloSendMode.ALL;

    /**
     * DEBUG has severity 0, the lowest, so by default no event is filtered out by level.
     */
    Nelo2LogLevel logLevel() default Nelo2LogLevel.DEBUG;

    int resDialogIcon() default Nelo2Constants.DEFAULT_DIALOG_ICON;

    int resDialogTitle() default Nelo2Constants.DEFAULT_RES_VALUE;

    int resDialogText() default Nelo2Constants.DEFAULT_RES_VALUE;

    /**
     * The three logcat buffers (main, radio, events) are each off unless enabled.
     */
    boolean enableSendLogCatMain() default false;

    boolean enableSendLogCatRadio() default false;

    boolean enableSendLogCatEvents() default false;

    boolean debug() default false;

    boolean sendInitLog() default false;
}
