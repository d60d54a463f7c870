/*
 * Immutable base type holding a mid, a display name and a picture URL. GroupMember and Profile
 * extend it with a status message.
 */
package jp.elvivan.android.sdk.model;

public class User {

  public final String mid;
  public final String displayName;
  public final String pictureUrl;

  public User(String mid, String displayName, String pictureUrl) {
    this.mid = mid;
    this.displayName = displayName;
    this.pictureUrl = pictureUrl;
  }

  @Override
  public String toString() {
    return "User [mid=" + mid + ", displayName=" + displayName + ", pictureUrl=" + pictureUrl + "]";
  }
}
