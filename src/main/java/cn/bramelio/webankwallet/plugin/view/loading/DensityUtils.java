/*
 * Converts dp to pixels, caching the display density from the first context it sees and truncating
 * the result; 2.5 dp at density 1.5 gives 3.
 */
package cn.bramelio.webankwallet.plugin.view.loading;

import android.content.Context;

class DensityUtils {

    private static float density;

    public static int dpToPx(float dp, Context context) {
        if (density == 0) {
            density = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * density);
    }
}
