/*
 * Encrypts a text with AES under a key derived from the app id and returns the ciphertext as
 * lowercase hex. Before encryption the text is prefixed with a fixed tag and a comma. A caught
 * crypto failure is logged and makes the method return null instead of a string.
 */
package com.linecorp.common.android.growthy;

import com.linecorp.common.android.growthy.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class Encrypt {
    private static final String TAG = Encrypt.class.getName();
    private static final String HASH_KEY = "LG";

    private Encrypt() {}

    public static String getEncrypt(String appId, String text) {
        Log.d(TAG, "is called. appId:" + appId);

        String encryptInfo = HASH_KEY + "," + text;

        String strReturn = "";
        byte[] original = null;
        SecretKeySpec skeySpec = null;
        Cipher cipher = null;
        // This runs before the try block, so an exception from a null or empty appId reaches the
        // caller.
        String key = generate16byteKey(appId);
        try {
            skeySpec = new SecretKeySpec (key.getBytes("UTF-8") , "AES");
            // The bare "AES" transformation leaves the cipher mode and padding to the provider's
            // default.
            cipher = Cipher.getInstance("AES");
            if (cipher != null ) {
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
                original = cipher.doFinal(encryptInfo.getBytes("UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Log.e(TAG, "UnsupportedEncodingException. e:" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchAlgorithmException. e:" + e.toString());
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchPaddingException. e:" + e.toString());
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalBlockSizeException. e:" + e.toString());
        } catch (BadPaddingException e) {
            e.printStackTrace();
            Log.e(TAG, "BadPaddingException. e:" + e.toString());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            Log.e(TAG, "InvalidKeyException. e:" + e.toString());
        }
        // Also reached after each caught failure; original is then null, so byteArrayToHex returns
        // null.
        strReturn = byteArrayToHex(original);

        Log.d(TAG, "is finished");

        return strReturn;
    }

    /**
     * Cuts or stretches the key to exactly 16 characters: longer keys are truncated, shorter ones
     * are repeated and then topped up with a prefix. For example, "abcde" is repeated 16/5 = 3
     * times (15 characters), plus the first 16 % 5 = 1 character, giving "abcdeabcdeabcdea". This
     * yields a 16-byte AES key only when every character is a single byte in UTF-8, and an empty
     * key divides by zero.
     */
    private static String generate16byteKey(String key) {
        if (key.length() >= 16) {
            return key.substring(0, 16);
        } else {
            StringBuilder rtn = new StringBuilder();
            for (int i = 0; i < 16/key.length(); i++) {
                rtn.append(key);
            }
            rtn.append(key.subSequence(0, 16 % key.length()));
            return rtn.toString();
        }
    }

    private static String byteArrayToHex(byte[] ba) {
        if (ba == null || ba.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(ba.length * 2);
        String hexNumber;
        for (int x = 0; x < ba.length; x++) {
            // Masking maps each byte to 0 to 255. Adding a leading zero and keeping the last two
            // characters makes every byte exactly two digits, so 0x0a gives "0a" and 0xff gives
            // "ff".
            hexNumber = "0" + Integer.toHexString(0xff & ba[x]);

            sb.append(hexNumber.substring(hexNumber.length() - 2));
        }
        return sb.toString();
    }
}
