package cn.bramelio.webankwallet.plugin.core;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Thin horizontal bar under the title bar showing how far the page has loaded, 0 to 100.
 */
class ProgressView extends ProgressBar {

    public ProgressView(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }
}
