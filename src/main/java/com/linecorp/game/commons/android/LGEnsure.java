/*
 * Gives null-handling helpers: a hard assertion, a default fallback that logs, and conversion to
 * Guava Optional. It also has a debug logger for name and value pairs. Logging goes through this
 * package's Log, so its level decides what appears.
 */
package com.linecorp.game.commons.android;

import com.google.common.base.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LGEnsure {

    @Nonnull
    private static final String TAG = LGEnsure.class.getName();

    /**
     * Created only so notNull can log a stack trace showing where the replacement happened.
     */
    private static final class NotNullActed extends Exception {
        private static final long serialVersionUID = 2531593815240247121L;
    }

    @Nonnull
    public static final <T> T assertNotNull(final @Nullable T o) {
        if (null != o) {
            return o;
        }
        // Throws Error, not Exception, so ordinary catch (Exception) blocks do not absorb a failed
        // assertion.
        throw new Error("non null assert failed!");
    }

    @Nonnull
    public static final <T> T notNull(final @Nullable T o, T def) {
        if (null != o) {
            return o;
        }
        // Log.e uses frame 0 of the new throwable, which is notNull itself, and the full trace
        // shows the real caller.
        Log.e(TAG, "null value replaced with default value: " + def, new NotNullActed());
        return def;
    }

    @Nonnull
    public static final <T> Optional<T> optional(final @CheckForNull T o) {
        final Optional<T> res;
        if (null != o) {
            res = Optional.of(o);
        } else {
            res = Optional.absent();
        }
        return res;
    }

    /**
     * @param objects should be a list of even number, result of *modulo 2 != 1*
     */
    @SuppressWarnings("boxing")
    public static void logParams(String class_tag, final String method_tag, final Object... objects) {
        // An odd count is only reported, not rejected.
        if (objects.length % 2 == 1) {
            Log.e(TAG, "impair number of parameters!");
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("===");
        sb.append(method_tag + " - logging params:\n");
        // The i + 1 < length bound drops an unpaired last element; with three objects only the
        // pair (0, 1) is printed.
        for (int i = 0; i + 1 < objects.length; i += 2) {
            sb.append(objects[i]).append(": ").append(objects[i + 1]).append("\n");
        }
        sb.append("===");
        Log.d(class_tag, sb.toString());
    }
}
