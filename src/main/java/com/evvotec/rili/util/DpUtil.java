/*
 * Converts dp to pixels by scaling with the screen density.
 */
package com.evvotec.rili.util;

import android.content.Context;

public class DpUtil {
    //dp 转 px，四舍五入
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results, so 10 dp at density 2.75 gives
        // 27.5 + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }
}
