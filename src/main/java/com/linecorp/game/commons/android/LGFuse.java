/*
 * Guards a one-shot sequence. defuse must come first, then first runs its callable once. After
 * first succeeds, then may run any number of callables. Flags are volatile so calls from other
 * threads see them.
 */
package com.linecorp.game.commons.android;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;

public class LGFuse {

    public static class FirstCallAlreadyDone extends Error {
        private static final long serialVersionUID = 8040853669081831253L;
        FirstCallAlreadyDone() { super("Tried to reuse a used fusible!"); }
    }
    public static class MissingFirstCall extends Error {
        private static final long serialVersionUID = 1724967130060487622L;
        MissingFirstCall() { super("Tried to reuse a used fusible!"); }
    }
    public static class NotDefusedYet extends Error {
        private static final long serialVersionUID = -3236484218111793425L;
        NotDefusedYet() { super("Fusible fused!"); }
    }

    volatile boolean defused = false;
    volatile boolean first_done = false;
    final AtomicBoolean used = new AtomicBoolean(false);
    @CheckForNull Error e;

    public boolean isFirstDone() {
        return first_done;
    }

    public <T> T first(Callable<T> f) {
        // Claims the single use before checking defused, so a call made before defuse still uses
        // up the fuse. Every later first then throws FirstCallAlreadyDone.
        if (used.compareAndSet(false, true)) {
            if (defused) {
                try {
                    final T res = f.call();
                    // Set only after f returns normally, so if f throws, first_done stays false
                    // and then keeps throwing MissingFirstCall.
                    first_done = true;
                    return res;
                } catch (Exception e) {
                    // Checked exceptions from f come back wrapped in Error.
                    throw new Error(e);
                }
            } else {
                throw new NotDefusedYet();
            }
        } else {
            throw new FirstCallAlreadyDone();
        }
    }

    public <T> T then(Callable<T> f) throws Exception {
        if (first_done) {
            // Exceptions from f pass through unchanged, unlike in first.
            return f.call();
        } else {
            throw new MissingFirstCall();
        }
    }

    public void defuse() {
        defused = true;
    }
}
