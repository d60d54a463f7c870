/*
 * Wraps a login failure with its LineSdkLoginError and an integer code. Each shorter constructor
 * delegates to the four-argument one. When a constructor has no errorCode parameter, it passes -1
 * as the code.
 */
package jp.elvivan.android.sdk.exception;

public class LineSdkLoginException extends Exception {

  private static final long serialVersionUID = 1L;

  public final LineSdkLoginError error;
  /**
   * A value of -1 means no code was supplied, and createMessage leaves negative codes out of the
   * message.
   */
  public final int errorCode;

  public LineSdkLoginException(LineSdkLoginError error, int errorCode, String message, Throwable cause) {
    super(createMessage(message, error, errorCode), cause);
    this.error = error;
    this.errorCode = errorCode;
  }

  public LineSdkLoginException(LineSdkLoginError error) {
    this(error, -1, null, null);
  }

  public LineSdkLoginException(LineSdkLoginError error, Throwable cause) {
    this(error, -1, null, cause);
  }

  public LineSdkLoginException(LineSdkLoginError error, String message) {
    this(error, -1, message, null);
  }

  public LineSdkLoginException(LineSdkLoginError error, int errorCode) {
    this(error, errorCode, null, null);
  }

  /**
   * Builds the message from the optional caller text, then " error=" and the enum constant, then
   * ", errorCode=" only when the code is zero or more. For example, a null message with
   * FAILED_WEB_LOGIN and -1 gives " error=FAILED_WEB_LOGIN", which starts with a space.
   */
  private static final String createMessage(String message, LineSdkLoginError error,
      int errorCode) {
    final StringBuilder sb = new StringBuilder();
    if (message != null) {
      sb.append(message);
    }
    sb.append(" error=").append(error);
    if (errorCode >= 0) {
      sb.append(", errorCode=").append(errorCode);
    }
    return sb.toString();
  }
}
