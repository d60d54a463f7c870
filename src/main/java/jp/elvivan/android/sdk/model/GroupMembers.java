/*
 * Holds one page of a group's members: the page's start and display, the count and total, and the
 * members it holds.
 */
package jp.elvivan.android.sdk.model;

import java.util.List;

/**
 * One page of a group's members.
 */
public class GroupMembers {

  public final int count;
  public final int total;
  public final int start;
  public final int display;
  public final List<GroupMember> memberList;

  /**
   * total comes after display here, unlike the field order, so callers must pass count, start,
   * display, total.
   */
  public GroupMembers(int count, int start, int display, int total, List<GroupMember> memberList) {
    this.count = count;
    this.total = total;
    this.start = start;
    this.display = display;
    this.memberList = memberList;
  }
}
