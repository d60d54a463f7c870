/*
 * Public mutable settings with no checks. Unset fields stay null or 0, and the send mode starts at
 * ALL, so a handle that never sets it may send on any network.
 */
package com.nhncorp.nelo2.android;

import android.content.Context;

import java.util.HashMap;

/**
 * The settings of one Transport.
 */
public class NeloHandle {
    public String projectName = null;
    public String projectVersion = null;
    public String reportServer = null;
    public int reportPort = 0;
    public String userId = null;
    public String sessiodID = null;
    public String neloInstallId = null;
    public String logType = null;
    public String logSource = null;
    public int timeOut = 0;
    public NeloSendMode neloSendMode = NeloSendMode.ALL;
    public HashMap<String, String> customMessage = null;
    public Context androidContext = null;
}
