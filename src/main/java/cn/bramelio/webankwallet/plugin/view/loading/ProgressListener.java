/*
 * Callback by which LoadingController passes its stored progress value to a content view that
 * implements it.
 */
package cn.bramelio.webankwallet.plugin.view.loading;

public interface ProgressListener {

    void onProgress(int progress);
}
