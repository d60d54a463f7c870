/*
 * Works as a Guava Predicate that stores each value it receives, null included, in the shared
 * AtomicReference. It always answers false, so the reference holds the last value applied.
 */
package com.linecorp.game.commons.android;

import com.google.common.base.Predicate;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.CheckForNull;

public class LGSetRefOnApply<T> implements Predicate<T> {
    private final AtomicReference<T> aref;

    public LGSetRefOnApply(AtomicReference<T> aref) {
        super();
        this.aref = aref;
    }

    @Override public boolean apply(final @CheckForNull T value) {
        aref.set(value);
        return false;
    }

    /**
     * Keeps Object identity semantics for equality and hashing.
     */
    @Override public boolean equals(@CheckForNull Object o) {
        return super.equals(o);
    }

    @Override public int hashCode() {
        return super.hashCode();
    }
}
