package jp.elvivan.android.sdk.model;

/**
 * A one-time password issued for one login; the other app's callback names it by id.
 */
public class Otp {

  /**
   * Sent as the Intent extra otpId; otp goes as extra otp.
   */
  public final String id;
  public final String otp;

  public Otp(String id, String otp) {
    this.id = id;
    this.otp = otp;
  }
}
