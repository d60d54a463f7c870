/*
 * Value type for an error code and message. create delegates to AutoValue_LGErrorResponse, and
 * typeToken exposes that concrete class as a reflection Type.
 */
package com.linecorp.lgcorelite.model;

import java.lang.reflect.Type;

public abstract class LGErrorResponse {

    public abstract Integer code();

    public abstract String msg();

    public static LGErrorResponse create(Integer code, String msg) {
        return new AutoValue_LGErrorResponse(code, msg);
    }

    public static Type typeToken() {
        return AutoValue_LGErrorResponse.class;
    }
}
