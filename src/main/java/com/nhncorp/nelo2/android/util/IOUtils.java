package com.nhncorp.nelo2.android.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

    /**
     * Closes the stream if there is one, ignoring any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed. Runtime exceptions still propagate.
            closeable.close();
        } catch (IOException e) {
            // ignored
        }
    }
}
