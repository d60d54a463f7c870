package com.nhncorp.nelo2.android.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * One line with the size and density of the default display.
     */
    public static String collectDisplays(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Ends with "\n". Density is densityDpi / 160, so densityDpi 320 gives density 2.0.
        return "width: " + metrics.widthPixels + ", height: " + metrics.heightPixels
                + ", density: " + metrics.density + ", densityDpi: " + metrics.densityDpi + "\n";
    }
}
