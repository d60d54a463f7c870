/*
 * Immutable login result holding mid, access token and profile, each required non-null at
 * construction. Equality and hashing combine all three fields in declaration order, and that order
 * matters for hashCode because each step multiplies before it XORs.
 */
package com.linecorp.lgcorelite.model;

import jp.elvivan.android.sdk.model.Profile;

final class AutoValue_LGLoginData extends LGLoginData {

  private final String mid;
  private final String accessToken;
  private final Profile profile;

  AutoValue_LGLoginData(
      String mid,
      String accessToken,
      Profile profile) {
    // Checks run in field order, so when several arguments are null the exception names the first
    // one: mid before accessToken before profile.
    if (mid == null) {
      throw new NullPointerException("Null mid");
    }
    this.mid = mid;
    if (accessToken == null) {
      throw new NullPointerException("Null accessToken");
    }
    this.accessToken = accessToken;
    if (profile == null) {
      throw new NullPointerException("Null profile");
    }
    this.profile = profile;
  }

  @Override
  public String mid() {
    return mid;
  }

  @Override
  public String accessToken() {
    return accessToken;
  }

  @Override
  public Profile profile() {
    return profile;
  }

  @Override
  public String toString() {
    return "LGLoginData{"
        + "mid=" + mid
        + ", accessToken=" + accessToken
        + ", profile=" + profile
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LGLoginData) {
      LGLoginData that = (LGLoginData) o;
      return (this.mid.equals(that.mid()))
           && (this.accessToken.equals(that.accessToken()))
           && (this.profile.equals(that.profile()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the same multiply-then-XOR fold as the other models over mid, accessToken and profile;
    // reordering the steps would change every hash.
    int h = 1;
    h *= 1000003;
    h ^= this.mid.hashCode();
    h *= 1000003;
    h ^= this.accessToken.hashCode();
    h *= 1000003;
    h ^= this.profile.hashCode();
    return h;
  }

}
