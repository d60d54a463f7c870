/*
 * Provides one device identifier that is shared across calls and cached in a static field. The
 * first request reads it from an AES256-encrypted JSON file on external storage. If the file is
 * missing or unreadable, it creates a random id and writes it there under a file lock. get
 * synchronizes on sInstanceLock and then enters init, which is synchronized on the class. If
 * storing fails, null is returned and the cache stays empty, so the next get tries again.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.os.Environment;

import com.linecorp.common.android.growthy.util.AES256;
import com.linecorp.common.android.growthy.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/* package */class UUIDManager {
    private static final String TAG = UUIDManager.class.getName();

    /**
     * These three strings form the file path under the external storage root and the JSON key
     * inside the file; they must match wherever else this file is read.
     */
    private static final String FNAME_SD_SUBDIR = "/ZW4U99SQQ3.com.linecorp.trident.shared";
    private static final String FNAME = "com.linecorp.trident.keychain";
    private static final String UUID_KEY = "com.linecorp.trident.uuid";
    /**
     * Up to 5 lock attempts, with a 100 ms sleep after each failure, so a held lock gives up after
     * about 500 ms.
     */
    private static final int MAX_RETRY_TIMES = 5;
    private static final int SLEEP_TIME_MILLISECONDS = 100;

    private static String mUUID = null;
    private static final Object sInstanceLock = new Object();

    private UUIDManager() {
    }

    private synchronized static String init(Context context) {
        if (mUUID == null) {
            // Loading comes first so that an id already stored in the file is reused instead of
            // replaced.
            mUUID = loadFromSharedKeyChain();
            Log.d(TAG, "loadFromSharedKeyChain uuid:" + mUUID);
            if (mUUID == null) {
                // makeAndSave returns null when the write fails, which leaves mUUID null for a
                // later retry.
                mUUID = makeAndSave();
            }
        }

        return mUUID;
    }

    public static String get(Context context) {
        synchronized (sInstanceLock) {
            if (mUUID == null) {
                return init(context);
            } else {
                return mUUID;
            }
        }
    }

    private static String makeAndSave() {
        String uuid;

        // When called from init, mUUID is still null here, so a new id is always generated.
        if (mUUID == null) {
            // Removing the hyphens turns the 36-character UUID string into 32 hex characters.
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
        } else {
            uuid = mUUID;
        }

        Log.d(TAG, "makeAndSave uuid:" + uuid);
        if (!storeUUIDToSharedKeyChain(uuid)) {
            uuid = null;
            mUUID = null;
        }

        return uuid;
    }

    private static String loadFromSharedKeyChain() {
        File file = new File(getSharedKeyChainPath(), FNAME);
        String sRet = null;

        if (file.exists()) {
            byte[] aRet = null;
            RandomAccessFile fd = null;

            // The read buffer is sized from the file length, so readFully loads the whole file in
            // one call.
            int iBufLen = (int) file.length();
            byte[] inbuf = new byte[iBufLen];
            try {
                fd = new RandomAccessFile(file, "r");
                fd.readFully(inbuf);
                AES256 aes = AES256.getInstance();
                // A null result from decrypt leaves sRet null, and the caller then creates a new
                // id.
                aRet = aes.decrypt(inbuf);
                if (aRet != null) {
                    // A missing key or non-object content raises JSONException, which the catch
                    // below turns into null.
                    JSONObject json = (JSONObject) new JSONTokener(new String(aRet)).nextValue();

                    sRet = json.getString(UUID_KEY);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse json data. " + e);
                sRet = null;
            } catch (IOException e) {
                Log.e(TAG, "Failed to read file. " + e);
                sRet = null;
            } finally {
                try {
                    if (fd != null) {
                        fd.close();
                    }
                } catch (IOException e) {
                    // ignore
                }
            }
        }

        return sRet;
    }

    private static boolean storeUUIDToSharedKeyChain(String uuid) {
        File file = new File(getSharedKeyChainPath(), FNAME);
        file.getParentFile().mkdirs();

        RandomAccessFile fd = null;
        FileLock fl = null;
        boolean bRet = false;
        try {
            fd = new RandomAccessFile(file, "rw");
            JSONObject jsonObj = new JSONObject().put(UUID_KEY, uuid);

            AES256 aes = AES256.getInstance();
            byte[] outBuf = aes.encrypt(jsonObj.toString().getBytes());
            int i = 0;
            while (i++ < MAX_RETRY_TIMES) {
                // tryLock returns null when another process holds the lock, so the loop waits and
                // tries again.
                if ((fl = fd.getChannel().tryLock()) != null) {
                    break;
                }
                Thread.sleep(SLEEP_TIME_MILLISECONDS);
            }
            // If no lock was obtained or encryption gave null, nothing is written and false is
            // returned.
            if (fl != null && outBuf != null) {
                fd.write(outBuf);
                // Truncating to the new length removes bytes left over from older, longer content,
                // which would otherwise break decryption.
                fd.setLength(outBuf.length);
                bRet = true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Failed to write file. " + e);
            bRet = false;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create json data. " + e);
            bRet = false;
        } catch (InterruptedException e) {
            Log.e(TAG, "Sleep interrupted. " + e);
            bRet = false;
        } finally {
            try {
                if (fl != null && fl.isValid()) {
                    fl.release();
                }
                if (fd != null) {
                    fd.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

        return bRet;
    }

    private static String getSharedKeyChainPath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += FNAME_SD_SUBDIR;

        return path;
    }
}
