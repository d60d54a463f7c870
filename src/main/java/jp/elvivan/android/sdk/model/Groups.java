/*
 * Holds one page of the user's groups: the page's start and display, the count and total, and the
 * groups it holds.
 */
package jp.elvivan.android.sdk.model;

import java.util.List;

/**
 * One page of the user's groups.
 */
public class Groups {

  public final int count;
  public final int total;
  public final int start;
  public final int display;
  public final List<Group> groupList;

  /**
   * The argument order is count, start, display, total, which differs from the field order.
   */
  public Groups(int count, int start, int display, int total, List<Group> groupList) {
    this.count = count;
    this.total = total;
    this.start = start;
    this.display = display;
    this.groupList = groupList;
  }
}
