package jp.elvivan.android.sdk.exception;

/**
 * The error the API server answered with: {"statusCode", "statusMessage"}.
 */
public class LineSdkApiServerError {

  /**
   * The server's own code, kept apart from the HTTP status held in LineSdkApiException.
   */
  public final int statusCode;
  public final String statusMessage;

  public LineSdkApiServerError(int statusCode, String statusMessage) {
    this.statusCode = statusCode;
    this.statusMessage = statusMessage;
  }
}
