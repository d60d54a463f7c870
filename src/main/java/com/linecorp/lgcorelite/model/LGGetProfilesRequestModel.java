/*
 * Abstract request for profiles by a list of mids. create wraps the given list without copying and
 * throws NullPointerException on null, and typeToken yields the concrete class.
 */
package com.linecorp.lgcorelite.model;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public abstract class LGGetProfilesRequestModel {

    public abstract List<String> mids();

    public static LGGetProfilesRequestModel create(List<String> mids) {
        return new AutoValue_LGGetProfilesRequestModel(mids);
    }

    public static Type typeToken() {
        return AutoValue_LGGetProfilesRequestModel.class;
    }
}
