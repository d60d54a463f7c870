/*
 * Describes a login in progress. Its getters expose the current ProgressOfLogin and the OTP,
 * request token, access token or failure cause. The await methods block the caller, and two kinds
 * of listener are told about completion and about progress updates.
 */
package jp.elvivan.android.sdk.login;

import java.util.concurrent.TimeUnit;

import jp.elvivan.android.sdk.model.AccessToken;
import jp.elvivan.android.sdk.model.Otp;
import jp.elvivan.android.sdk.model.RequestToken;

public interface LineLoginFuture {
  /*
   * Future state
   */
  public boolean isForceEmailLogin();
  public long getCreatedTime();
  public boolean isProcessing();
  public ProgressOfLogin getProgress();
  public Otp getOtp();
  public RequestToken getRequestToken();
  public AccessToken getAccessToken();
  public Throwable getCause();

  /*
   * Future action
   */
  public void await();
  public boolean await(long timeout, TimeUnit unit);

  public boolean addFutureListener(LineLoginFutureListener listener) ;
  public boolean removeFutureListener(LineLoginFutureListener listener);

  public boolean addProgressListener(LineLoginFutureProgressListener listener);
  public boolean removeProgressListener(LineLoginFutureProgressListener listener);

  /*
   * Progress
   */
  public static enum ProgressOfLogin {
    STARTED(0, 0),

    REQUESTED_OTP(10, 1),
    GOT_OTP(11, 2),
    STARTED_A2A_LOGIN(20, 3),
    STARTED_WEB_LOGIN(21, 3),
    GOT_REQUEST_TOKEN(22, 4),
    REQUESTED_ACCESS_TOKEN(30, 5),

    SUCCESS(100, 100),
    FAILED(101, 100),
    CANCELED(102, 100);

    /**
     * Each constant has its own code, so findValueByCode can turn a stored code back into its
     * constant.
     */
    public final int code;
    /**
     * Gives the step order and is shared by alternative paths: STARTED_A2A_LOGIN and
     * STARTED_WEB_LOGIN both use 3, and SUCCESS, FAILED and CANCELED all use 100.
     */
    public final int flowNumber;

    private ProgressOfLogin(int code, int flowNumber) {

      this.code = code;
      this.flowNumber = flowNumber;
    }

    /**
     * Searches values() in order. A code that matches no constant, such as 50, returns STARTED
     * instead of null or an exception.
     */
    public static ProgressOfLogin findValueByCode(int code) {
      for (ProgressOfLogin value : values()) {
        if (value.code == code)
          return value;
      }
      return ProgressOfLogin.STARTED;
    }
  }
}
