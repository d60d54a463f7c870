/*
 * Immutable message request. Recipient ids, a template id and four string maps are mandatory,
 * while three link parameter maps may be null. The constructor enforces that split, and equals and
 * hashCode handle the optional maps null-safely. References are stored without copying, so later
 * changes to the passed collections show through the accessors, equality and hash.
 */
package com.linecorp.lgcorelite.model;

import java.util.List;
import java.util.Map;

final class AutoValue_LGSendMessageModel extends LGSendMessageModel {

  private final List<String> userIds;
  private final String templateId;
  private final Map<String, String> msg;
  private final Map<String, String> subMsg;
  private final Map<String, String> altMsg;
  private final Map<String, String> linkMsg;
  private final Map<String, String> aLinkUriParams;
  private final Map<String, String> iLinkUriParams;
  private final Map<String, String> linkUriParams;

  AutoValue_LGSendMessageModel(
      List<String> userIds,
      String templateId,
      Map<String, String> msg,
      Map<String, String> subMsg,
      Map<String, String> altMsg,
      Map<String, String> linkMsg,
      Map<String, String> aLinkUriParams,
      Map<String, String> iLinkUriParams,
      Map<String, String> linkUriParams) {
    // Null checks follow parameter order, so the exception names the first null among the six
    // required values; passing null for both msg and altMsg reports "Null msg".
    if (userIds == null) {
      throw new NullPointerException("Null userIds");
    }
    this.userIds = userIds;
    if (templateId == null) {
      throw new NullPointerException("Null templateId");
    }
    this.templateId = templateId;
    if (msg == null) {
      throw new NullPointerException("Null msg");
    }
    this.msg = msg;
    if (subMsg == null) {
      throw new NullPointerException("Null subMsg");
    }
    this.subMsg = subMsg;
    if (altMsg == null) {
      throw new NullPointerException("Null altMsg");
    }
    this.altMsg = altMsg;
    if (linkMsg == null) {
      throw new NullPointerException("Null linkMsg");
    }
    this.linkMsg = linkMsg;
    // The optional maps are assigned unchecked. A null here comes from the six-argument create or
    // from an explicit null argument.
    this.aLinkUriParams = aLinkUriParams;
    this.iLinkUriParams = iLinkUriParams;
    this.linkUriParams = linkUriParams;
  }

  @Override
  public List<String> userIds() {
    return userIds;
  }

  @Override
  public String templateId() {
    return templateId;
  }

  @Override
  public Map<String, String> msg() {
    return msg;
  }

  @Override
  public Map<String, String> subMsg() {
    return subMsg;
  }

  @Override
  public Map<String, String> altMsg() {
    return altMsg;
  }

  @Override
  public Map<String, String> linkMsg() {
    return linkMsg;
  }

  @Override
  public Map<String, String> aLinkUriParams() {
    return aLinkUriParams;
  }

  @Override
  public Map<String, String> iLinkUriParams() {
    return iLinkUriParams;
  }

  @Override
  public Map<String, String> linkUriParams() {
    return linkUriParams;
  }

  /**
   * Absent optional maps print as the text null through string concatenation.
   */
  @Override
  public String toString() {
    return "LGSendMessageModel{"
        + "userIds=" + userIds
        + ", templateId=" + templateId
        + ", msg=" + msg
        + ", subMsg=" + subMsg
        + ", altMsg=" + altMsg
        + ", linkMsg=" + linkMsg
        + ", aLinkUriParams=" + aLinkUriParams
        + ", iLinkUriParams=" + iLinkUriParams
        + ", linkUriParams=" + linkUriParams
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGSendMessageModel) {
      LGSendMessageModel that = (LGSendMessageModel) o;
      // Required fields are compared directly. Each optional map matches only when both sides are
      // null or both are equal maps, so a model with an empty map is unequal to one holding null.
      return (this.userIds.equals(that.userIds()))
           && (this.templateId.equals(that.templateId()))
           && (this.msg.equals(that.msg()))
           && (this.subMsg.equals(that.subMsg()))
           && (this.altMsg.equals(that.altMsg()))
           && (this.linkMsg.equals(that.linkMsg()))
           && ((this.aLinkUriParams == null) ? (that.aLinkUriParams() == null) : this.aLinkUriParams.equals(that.aLinkUriParams()))
           && ((this.iLinkUriParams == null) ? (that.iLinkUriParams() == null) : this.iLinkUriParams.equals(that.iLinkUriParams()))
           && ((this.linkUriParams == null) ? (that.linkUriParams() == null) : this.linkUriParams.equals(that.linkUriParams()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.userIds.hashCode();
    h *= 1000003;
    h ^= this.templateId.hashCode();
    h *= 1000003;
    h ^= this.msg.hashCode();
    h *= 1000003;
    h ^= this.subMsg.hashCode();
    h *= 1000003;
    h ^= this.altMsg.hashCode();
    h *= 1000003;
    h ^= this.linkMsg.hashCode();
    h *= 1000003;
    // An absent map folds in 0, the same value an empty map's hashCode yields. Null and empty
    // therefore share a hash even though equals tells them apart.
    h ^= (aLinkUriParams == null) ? 0 : this.aLinkUriParams.hashCode();
    h *= 1000003;
    h ^= (iLinkUriParams == null) ? 0 : this.iLinkUriParams.hashCode();
    h *= 1000003;
    h ^= (linkUriParams == null) ? 0 : this.linkUriParams.hashCode();
    return h;
  }

}
