/*
 * Abstract request of start and display integers. create builds the concrete immutable value,
 * which throws NullPointerException on either null, and typeToken returns that concrete class as a
 * Type.
 */
package com.linecorp.lgcorelite.model;

import java.lang.reflect.Type;

@SuppressWarnings("UnusedDeclaration")
public abstract class LGGetFriendsRequestModel {

    public abstract Integer start();
    public abstract Integer display();

    public static LGGetFriendsRequestModel create(Integer start, Integer display) {
        return new AutoValue_LGGetFriendsRequestModel(start, display);
    }

    public static Type typeToken() {
        return AutoValue_LGGetFriendsRequestModel.class;
    }
}
