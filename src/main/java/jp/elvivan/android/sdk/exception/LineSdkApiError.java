/*
 * Enumerates four kinds of API failure, the last being UNKNOWN.
 */
package jp.elvivan.android.sdk.exception;

public enum LineSdkApiError {
  NOT_FOUND_ACCESS_TOKEN,
  SERVER_ERROR,
  ILLEGAL_RESPONSE,
  UNKNOWN
}
