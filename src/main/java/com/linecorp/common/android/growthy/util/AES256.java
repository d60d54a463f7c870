package com.linecorp.common.android.growthy.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC) with the key and IV of NativeAdapter. Answers null on any failure, also when the
 * native library is not there.
 */
public final class AES256 {
    private static final String TAG = AES256.class.getName();
    /**
     * Holds no state. Each call builds its own Cipher, so concurrent callers share none.
     */
    private static final AES256 INSTANCE = new AES256();

    private AES256() {
    }

    public static AES256 getInstance() {
        return INSTANCE;
    }

    public byte[] encrypt(byte[] data) {
        return doFinal(Cipher.ENCRYPT_MODE, data);
    }

    public byte[] decrypt(byte[] data) {
        return doFinal(Cipher.DECRYPT_MODE, data);
    }

    private byte[] doFinal(int mode, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key string's UTF-8 byte count selects the AES key size (16, 24 or 32 bytes);
            // other lengths fail in init. The IV must be 16 bytes.
            cipher.init(mode, new SecretKeySpec(NativeAdapter.getKey().getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(NativeAdapter.getSeed()));
            // PKCS5 padding pads to the next full 16-byte block: 20 bytes encrypt to 32, and 32
            // bytes to 48.
            return cipher.doFinal(data);
        } catch (Throwable e) {
            Log.e(TAG, "AES256 failed. " + e);
            return null;
        }
    }
}
