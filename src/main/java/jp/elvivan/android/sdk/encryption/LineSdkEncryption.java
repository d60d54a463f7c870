/*
 * Declares encryption and decryption for byte arrays and strings, each taking an Android Context
 * and an integer mode with the input.
 */
package jp.elvivan.android.sdk.encryption;

import android.content.Context;

public interface LineSdkEncryption {

  public byte[] encrypt(Context context, int mode, byte[] input) ;
  public String encrypt(Context context, int mode, String input);

  public byte[] decrypt(Context context, int mode, byte[] input);
  public String decrypt(Context context, int mode, String input);
}
