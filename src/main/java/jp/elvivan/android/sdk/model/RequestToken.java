package jp.elvivan.android.sdk.model;

/**
 * The token a login obtains, to be exchanged for the access token.
 */
public class RequestToken {

  public final String token;

  /**
   * Private, so tokens are made only through createFromA2ALogin.
   */
  private RequestToken(String token) {
    this.token = token;
  }

  /**
   * The token that the other app returned through its callback.
   */
  public static RequestToken createFromA2ALogin(String token) {
    return new RequestToken(token);
  }
}
