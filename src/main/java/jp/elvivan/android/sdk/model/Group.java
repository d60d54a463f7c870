/*
 * Immutable value holding a group's mid, name and picture URL, with a toString that lists all
 * three.
 */
package jp.elvivan.android.sdk.model;

public class Group {

  public final String mid;
  public final String name;
  public final String pictureUrl;

  public Group(String mid, String name, String pictureUrl) {
    this.mid = mid;
    this.name = name;
    this.pictureUrl = pictureUrl;
  }

  @Override
  public String toString() {
    return "Group [mid=" + mid + ", name=" + name + ", pictureUrl=" + pictureUrl + "]";
  }
}
