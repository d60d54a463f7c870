/*
 * Writes itself to a Parcel and is rebuilt from one through CREATOR, so it can travel between
 * Android components. Its fields are set once in the constructor and only read afterwards.
 * writeToParcel and the Parcel constructor must handle the ten fields in the same order and with
 * matching read and write calls.
 */
package com.nhncorp.nelo2.android.errorreport;

import android.os.Parcel;
import android.os.Parcelable;

import com.nhncorp.nelo2.android.CrashReportMode;
import com.nhncorp.nelo2.android.NeloSendMode;

/**
 * What CrashReportDialog needs to report a crash: the throwable, the dialog's resources and the
 * NeloLog settings at the time of the crash.
 */
public class BrokenInfo implements Parcelable {

    /**
     * The throwable goes through Java serialization, so it and every object it references must be
     * Serializable for the write to succeed.
     */
    private Throwable throwable;
    private int resDialogIcon;
    private int resDialogTitle;
    private int resDialogText;
    private CrashReportMode crashReportMode;
    private NeloSendMode neloSendMode;
    /**
     * The boxed flags may be null, and writeValue/readValue carry a null through unchanged.
     * Callers that unbox them must allow for this.
     */
    private Boolean neloEnable;
    private Boolean neloDebug;
    private int maxFileSize;
    private Boolean sendInitLog;

    public BrokenInfo(Throwable throwable, int resDialogIcon, int resDialogTitle, int resDialogText,
                      CrashReportMode crashReportMode, NeloSendMode neloSendMode, Boolean neloEnable,
                      Boolean neloDebug, int maxFileSize, Boolean sendInitLog) {
        this.throwable = throwable;
        this.resDialogIcon = resDialogIcon;
        this.resDialogTitle = resDialogTitle;
        this.resDialogText = resDialogText;
        this.crashReportMode = crashReportMode;
        this.neloSendMode = neloSendMode;
        this.neloEnable = neloEnable;
        this.neloDebug = neloDebug;
        this.maxFileSize = maxFileSize;
        this.sendInitLog = sendInitLog;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field in
     * one place without the other shifts every later read onto the wrong value.
     */
    private BrokenInfo(Parcel in) {
        throwable = (Throwable) in.readSerializable();
        resDialogIcon = in.readInt();
        resDialogTitle = in.readInt();
        resDialogText = in.readInt();
        crashReportMode = (CrashReportMode) in.readSerializable();
        neloSendMode = (NeloSendMode) in.readSerializable();
        neloEnable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        neloDebug = (Boolean) in.readValue(Boolean.class.getClassLoader());
        maxFileSize = in.readInt();
        sendInitLog = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(throwable);
        dest.writeInt(resDialogIcon);
        dest.writeInt(resDialogTitle);
        dest.writeInt(resDialogText);
        // Enums are Serializable, so the two modes travel whole, and a null mode comes back as
        // null.
        dest.writeSerializable(crashReportMode);
        dest.writeSerializable(neloSendMode);
        dest.writeValue(neloEnable);
        dest.writeValue(neloDebug);
        dest.writeInt(maxFileSize);
        dest.writeValue(sendInitLog);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances; newArray
     * only allocates the array.
     */
    public static final Creator<BrokenInfo> CREATOR = new Creator<BrokenInfo>() {
        @Override
        public BrokenInfo createFromParcel(Parcel in) {
            return new BrokenInfo(in);
        }

        @Override
        public BrokenInfo[] newArray(int size) {
            return new BrokenInfo[size];
        }
    };

    public Throwable getThrowable() {
        return throwable;
    }

    public int getResDialogIcon() {
        return resDialogIcon;
    }

    public int getResDialogTitle() {
        return resDialogTitle;
    }

    public int getResDialogText() {
        return resDialogText;
    }

    public CrashReportMode getCrashReportMode() {
        return crashReportMode;
    }

    public NeloSendMode getNeloSendMode() {
        return neloSendMode;
    }

    public Boolean getNeloEnable() {
        return neloEnable;
    }

    public Boolean getNeloDebug() {
        return neloDebug;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public Boolean getSendInitLog() {
        return sendInitLog;
    }
}
