/*
 * Stores each unsent event as a 4-byte length followed by its Java-serialized bytes, appended to
 * one file per instance. getSavedLogs reads every record back and then truncates the file, and
 * checkExistingLog moves those events onto the shared log queue, directly or on a new thread.
 * Saving, reading and clearing are synchronized on the instance, so a save cannot interleave with
 * a read and no record is returned twice.
 */
package com.nhncorp.nelo2.android;

import android.util.Log;

import com.nhncorp.nelo2.android.util.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the events of one instance that could not be sent in a ".nelolog" file in the files
 * directory, each as a length-prefixed serialized NeloEvent, until they are resent.
 */
public class FileHandler {

    private static final String TAG = "[NELO2] FileHandler";

    private final String fileName;
    private boolean debug = false;
    /**
     * A limit in bytes, compared with the file's length before each save.
     */
    private int maxFileSize = Nelo2Constants.NELO_FILE_QUEUE_MAX_SIZE;

    public FileHandler(String instanceName, boolean debug) {
        // The path is the instance's files directory plus "<instanceName>.nelolog"; debug is set
        // after the delegated constructor because this(...) must come first.
        this(NeloLog.getFilesDir(instanceName) + File.separator + instanceName + ".nelolog");
        this.debug = debug;
    }

    /**
     * Opens the store at the given absolute path.
     */
    public FileHandler(String fileName) {
        this.fileName = new File(fileName).getAbsolutePath();
    }

    public String getFileName() {
        return fileName;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /**
     * File.length gives 0 for a missing file, so a store never written to reads as empty.
     */
    public int getFileSize() {
        return (int) new File(fileName).length();
    }

    /**
     * Appends the event; it is dropped when the file has reached the maximum size.
     */
    public synchronized void saveNeloEventToDevice(NeloEvent event) {
        // Checked before writing, so one record can push the file past the limit: with a limit of
        // 1000, a 990-byte file and a 200-byte record it becomes 1194 bytes, and the next save is
        // dropped.
        if (getFileSize() >= maxFileSize) {
            Log.w(TAG, "[FileHandler] file is full, log dropped : " + fileName);
            return;
        }
        DataOutputStream out = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Serialized into memory first so the length prefix is known before anything reaches
            // the file.
            ObjectOutputStream objectOut = new ObjectOutputStream(bytes);
            objectOut.writeObject(event);
            objectOut.close();

            // Opened in append mode so earlier records are kept.
            out = new DataOutputStream(new FileOutputStream(fileName, true));
            // writeInt writes the length big-endian in 4 bytes, which readInt in getSavedLogs
            // reads back.
            out.writeInt(bytes.size());
            out.write(bytes.toByteArray());
            // out.size() counts only the bytes this stream wrote, i.e. this one record with its
            // prefix.
            printDebugMessage("[FileHandler] saved log, file size : " + out.size());
        } catch (IOException e) {
            Log.e(TAG, "[FileHandler] saveNeloEventToDevice error occur : " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * Returns the saved events and empties the file.
     */
    public synchronized List<NeloEvent> getSavedLogs() {
        List<NeloEvent> events = new ArrayList<NeloEvent>();
        File file = new File(fileName);
        if (!file.exists()) {
            return events;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            while (true) {
                int length;
                try {
                    // An end of file at a record boundary is the normal end of the loop.
                    length = in.readInt();
                } catch (EOFException e) {
                    break;
                }
                byte[] data = new byte[length];
                // A record cut short makes readFully throw, which ends reading through the outer
                // catch.
                in.readFully(data);
                ObjectInputStream objectIn = new ObjectInputStream(new ByteArrayInputStream(data));
                events.add((NeloEvent) objectIn.readObject());
            }
        } catch (Exception e) {
            Log.e(TAG, "[FileHandler] getSavedLogs error occur : " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(in);
        }
        // After this the events exist only in the returned list.
        clearLog();
        return events;
    }

    /**
     * Empties the file; the file itself stays.
     */
    public synchronized void clearLog() {
        if (!new File(fileName).exists()) {
            return;
        }
        try {
            // Opening without append truncates the file to zero bytes.
            new FileOutputStream(fileName).close();
        } catch (IOException e) {
            Log.e(TAG, "[FileHandler] clearLog error occur : " + e.getMessage());
        }
    }

    /**
     * Puts the saved events back on the log queue to be sent.
     */
    public void checkExistingLog() {
        // Reading and clearing happen under the lock; the queue puts below run outside it.
        List<NeloEvent> events = getSavedLogs();
        printDebugMessage("[FileHandler] checkExistingLog : " + events.size() + " saved logs");
        for (NeloEvent event : events) {
            // put wakes a thread waiting in take, so the send thread picks these up.
            NeloLog.getLogQueue().put(event);
        }
    }

    public void checkExistingLogAsync() {
        // Each call starts its own thread; because getSavedLogs is synchronized, two concurrent
        // calls never queue the same event twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                checkExistingLog();
            }
        }, "NELO2-checkExistingLog").start();
    }

    /**
     * Nothing stays open between calls, so there is nothing to release.
     */
    public void close() {
    }

    private void printDebugMessage(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
