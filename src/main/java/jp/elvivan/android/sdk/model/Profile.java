/*
 * A User plus a status message. It has the same fields as GroupMember but is a separate type, so
 * neither can stand in for the other.
 */
package jp.elvivan.android.sdk.model;

public class Profile extends User {

  public final String statusMessage;

  public Profile(String mid, String displayName, String pictureUrl, String statusMessage) {
    super(mid, displayName, pictureUrl);
    this.statusMessage = statusMessage;
  }

  @Override
  public String toString() {
    return "Profile [mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl
        + ", statusMessage=" + statusMessage + "]";
  }
}
