/*
 * Immutable holder for a mid, an access token, an expiry value and a refresh token.
 */
package jp.elvivan.android.sdk.model;

public class AccessToken {

  public final String mid;
  public final String accessToken;
  public final long expire;
  public final String refreshToken;

  /**
   * Every field is final and set only here, so a different token needs a new instance.
   */
  public AccessToken(String mid, String accessToken, long expire, String refreshToken) {
    this.mid = mid;
    this.accessToken = accessToken;
    this.expire = expire;
    this.refreshToken = refreshToken;
  }

  @Override
  public String toString() {
    return "AccessToken [mid=" + mid + ", accessToken=" + accessToken + ", expire=" + expire
        + ", refleshToken=" + refreshToken + "]";
  }
}
