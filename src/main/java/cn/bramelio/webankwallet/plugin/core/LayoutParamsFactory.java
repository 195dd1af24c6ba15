/*
 * Static helpers that create LinearLayout and RelativeLayout parameters from a width and height,
 * given as pixel sizes or MATCH_PARENT/WRAP_CONTENT.
 */
package cn.bramelio.webankwallet.plugin.core;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class LayoutParamsFactory {

    public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams createWeightedLinearParams(int width, int height, int weight) {
        LinearLayout.LayoutParams params = createLinearParams(width, height);
        // The int weight is stored as a float; siblings share leftover space in proportion to it.
        params.weight = weight;
        return params;
    }

    public static RelativeLayout.LayoutParams createRelativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }
}
