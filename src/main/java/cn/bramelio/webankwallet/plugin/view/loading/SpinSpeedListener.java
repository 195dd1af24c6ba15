/*
 * Callback by which LoadingController passes a speed factor to a content view that implements it.
 */
package cn.bramelio.webankwallet.plugin.view.loading;

public interface SpinSpeedListener {

    void onSpeedChanged(float speed);
}
