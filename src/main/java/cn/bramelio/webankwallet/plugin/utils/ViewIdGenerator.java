package cn.bramelio.webankwallet.plugin.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {

    private static final AtomicInteger counter = new AtomicInteger(1);

    /**
     * Generate a value suitable for use in {@link View#setId(int)}.
     *
     * @return a generated ID value
     */
    @SuppressLint("NewApi")
    public static int generateId() {
        // View.generateViewId exists only from API 17, so older devices use this local counter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Retry when another thread moved the counter between get and compareAndSet.
            for (; ; ) {
                final int result = counter.get();
                int newValue = result + 1;
                // The 0x00FFFFFF cap keeps the high byte zero, so IDs stay apart from aapt
                // resource IDs, whose high byte is nonzero.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (counter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
