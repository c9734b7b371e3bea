/*
 * Converts density-independent pixels to screen pixels for the context's display.
 */
package com.selritro.xabapp.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to px with the display density, rounded: 100 dp at density 2.0 gives 200 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 1.5 dp at density 1.5 gives 2.25 + 0.5,
        // which becomes 2.
        return (int) (dpValue * density + 0.5f);
    }
}
