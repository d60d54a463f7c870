/*
 * Records which API error happened and, when an HTTP answer was read, its status and the server's
 * error body. All four public constructors go through one private constructor that builds the
 * message from those parts. isAccessTokenExpired reads the same parts back to tell an expired
 * token from other failures.
 */
package jp.elvivan.android.sdk.exception;

public class LineSdkApiException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * The HTTP status with which the server answers an expired access token.
   */
  private static final int HTTP_UNAUTHORIZED = 401;

  public final LineSdkApiError apiError;
  /**
   * -1 when no HTTP answer was read.
   */
  public final int httpStatusCode;
  /**
   * The server's error body; null when it sent none.
   */
  public final LineSdkApiServerError serverError;

  private LineSdkApiException(LineSdkApiError apiError, int httpStatusCode,
      LineSdkApiServerError serverError, String message, Throwable cause) {
    super(createMessage(message, apiError, httpStatusCode, serverError), cause);
    this.apiError = apiError;
    this.httpStatusCode = httpStatusCode;
    this.serverError = serverError;
  }

  public LineSdkApiException(LineSdkApiError apiError) {
    this(apiError, -1, null, null, null);
  }

  public LineSdkApiException(LineSdkApiError apiError, Throwable cause) {
    this(apiError, -1, null, null, cause);
  }

  public LineSdkApiException(LineSdkApiError apiError, String message) {
    this(apiError, -1, null, message, null);
  }

  public LineSdkApiException(LineSdkApiError apiError, int httpStatusCode,
      LineSdkApiServerError serverError) {
    this(apiError, httpStatusCode, serverError, null, null);
  }

  /**
   * True for the server's answer to an expired access token.
   */
  public boolean isAccessTokenExpired() {
    // Both conditions must hold: a 401 with any other apiError, or SERVER_ERROR with another
    // status, is not treated as expired.
    return apiError == LineSdkApiError.SERVER_ERROR && httpStatusCode == HTTP_UNAUTHORIZED;
  }

  /**
   * For example, a null message, SERVER_ERROR, 401 and server error (401, "x") give "
   * error=SERVER_ERROR, httpStatusCode=401, statusCode=401, statusMessage=x". With no message, the
   * text starts with a space.
   */
  private static final String createMessage(String message, LineSdkApiError error,
      int httpStatusCode, LineSdkApiServerError serverError) {
    final StringBuilder sb = new StringBuilder();
    if (message != null) {
      sb.append(message);
    }
    sb.append(" error=").append(error);
    // The -1 passed by the shorter constructors fails this test, so no status is printed for them.
    if (httpStatusCode >= 0) {
      sb.append(", httpStatusCode=").append(httpStatusCode);
    }
    if (serverError != null) {
      sb.append(", statusCode=").append(serverError.statusCode).append(", statusMessage=")
          .append(serverError.statusMessage);
    }
    return sb.toString();
  }
}
