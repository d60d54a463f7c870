/*
 * Holds one page of users together with its count, total, start and display figures.
 */
package jp.elvivan.android.sdk.model;

import java.util.List;

public class Users {

  public final int count;
  public final int total;
  public final int start;
  public final int display;
  public final List<User> userList;

  /**
   * The parameter order is count, start, display, total, which differs from the field order. The
   * unchecked cast lets a list of any User subtype, such as GroupMember, be held as List<User>
   * without copying.
   */
  @SuppressWarnings("unchecked")
  public Users(int count, int start, int display, int total, List<? extends User> userList) {
    this.count = count;
    this.total = total;
    this.start = start;
    this.display = display;
    this.userList = (List<User>) userList;
  }

  @Override
  public String toString() {
    StringBuilder bf = new StringBuilder();
    bf.append("Users [count=").append(count).append(", total=").append(total).append(", start=")
        .append(start).append(", display=").append(display);
    bf.append(", userList=");
    // Each user is followed by a comma and the line separator. The delete then removes the last
    // two characters, which is exactly the trailer after the final user when the separator is a
    // single "\n".
    if (userList != null && userList.size() > 0) {
      for (User user : userList) {
        bf.append(user).append(",").append(System.getProperty("line.separator"));
      }
      bf.delete(bf.length() - 2, bf.length());
    } else {
      bf.append("null or empty");
    }
    return bf.toString();
  }
}
