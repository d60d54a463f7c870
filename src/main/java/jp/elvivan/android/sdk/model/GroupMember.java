/*
 * A User that also carries a status message. Its toString writes out the inherited fields itself
 * rather than calling the superclass version.
 */
package jp.elvivan.android.sdk.model;

public class GroupMember extends User {

  public final String statusMessage;

  public GroupMember(String mid, String displayName, String pictureUrl, String statusMessage) {
    super(mid, displayName, pictureUrl);
    this.statusMessage = statusMessage;
  }

  @Override
  public String toString() {
    return "GroupMember [mid=" + mid + ", displayName=" + displayName + ", pictureUrl="
        + pictureUrl + ", statusMessage=" + statusMessage + "]";
  }
}
