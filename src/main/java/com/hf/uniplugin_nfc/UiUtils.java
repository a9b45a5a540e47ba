/*
 * Converts a size in dp to pixels for the current display density.
 */
package com.hf.uniplugin_nfc;

import android.content.Context;

/**
 * 界面工具类
 */
public class UiUtils {

    /**
     * dp转px
     */
    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5, so 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
