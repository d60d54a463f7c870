/*
 * Immutable result of posting an event, holding a version, timestamp and message id along with an
 * array of failed mids.
 */
package jp.elvivan.android.sdk.model;

import java.util.Arrays;

public class PostEventResult {

  public final int version;
  public final long timestamp;
  public final String messageId;
  public final String[] failedMids;

  /**
   * Because failedMids is varargs, callers can list the mids or pass an array. The array is stored
   * as given, without a copy.
   */
  public PostEventResult(int version, long timestamp, String messageId, String... failedMids) {
    this.version = version;
    this.timestamp = timestamp;
    this.messageId = messageId;
    this.failedMids = failedMids;
  }

  @Override
  public String toString() {
    // Arrays.toString prints the literal null when failedMids is null.
    return "PostEventResult [version=" + version + ", timestamp=" + timestamp + ", messageId="
        + messageId + ", failedMids=" + Arrays.toString(failedMids) + "]";
  }
}
