/*
 * Abstract login result of mid, access token and profile. create requires all three non-null and
 * throws NullPointerException otherwise, and typeToken returns the concrete class as a Type for
 * reflective callers.
 */
package com.linecorp.lgcorelite.model;

import java.lang.reflect.Type;

import jp.elvivan.android.sdk.model.Profile;

@SuppressWarnings("UnusedDeclaration")
public abstract class LGLoginData {

    public abstract String mid();

    public abstract String accessToken();

    public abstract Profile profile();

    public static LGLoginData create(String mid, String accessToken, Profile profile) {
        return new AutoValue_LGLoginData(mid, accessToken, profile);
    }

    public static Type typeToken() {
        return AutoValue_LGLoginData.class;
    }
}
