/*
 * A plain bean holding one log event's fields plus a key-value map of extra fields. Everything is
 * set through setters, and the instance name starts at the default instance, so an event that
 * never sets one still names an instance. Java serialization stores every field, the map included.
 */
package com.nhncorp.nelo2.android;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One log event. It is Serializable so that FileHandler can keep it in a ".nelolog" file, with the
 * instance name that routes it to its transport when it is resent.
 */
public class NeloEvent implements Serializable {

    /**
     * Kept fixed so that events already written to files still deserialize; changing it makes Java
     * serialization reject them.
     */
    private static final long serialVersionUID = 1L;

    private String projectName = null;
    private String projectVersion = null;
    private String host = null;
    private String logSource = null;
    private String logType = null;
    private String body = null;
    /**
     * Stays 0 until setSendTime is called.
     */
    private long sendTime = 0;
    private String instanceName = Nelo2Constants.NELO_DEFAULT_INSTANCE_NAME;
    /**
     * Declared as HashMap, which is Serializable, so the map is written along with the event.
     */
    private HashMap<String, String> fields = new HashMap<String, String>();

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectVersion() {
        return projectVersion;
    }

    public void setProjectVersion(String projectVersion) {
        this.projectVersion = projectVersion;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLogSource() {
        return logSource;
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * Returns the live map, not a copy, so changes made through it change the event.
     */
    public Map<String, String> getFields() {
        return fields;
    }

    /**
     * System and custom messages share one map, so a custom key equal to a system key overwrites
     * it; whichever put runs last wins.
     */
    public void putSystemMessage(String key, String value) {
        fields.put(key, value);
    }

    public void putCustomMessage(String key, String value) {
        fields.put(key, value);
    }
}
