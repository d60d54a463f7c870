/*
 * Enumerates four login failure kinds; LineSdkLoginException carries one as its error.
 */
package jp.elvivan.android.sdk.exception;

public enum LineSdkLoginError {

  FAILED_START_LOGIN_ACTIVITY,
  FAILED_A2A_LOGIN,
  FAILED_WEB_LOGIN,

  UNKNOWN
}
