/*
 * An image view that spins a scaled asset image in fixed steps while attached to a window.
 * onAttachedToWindow starts a runnable that advances the angle and redraws. The runnable reposts
 * itself after frameDelay as long as running stays true. onDraw rotates the canvas about the view
 * center before drawing the image. A speed factor shortens or lengthens the delay.
 */
package cn.bramelio.webankwallet.plugin.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ImageView;

class SpinnerView extends ImageView implements SpinSpeedListener {

    private Runnable spinRunnable;

    private int frameDelay;
    private float rotation;
    private boolean running;

    public SpinnerView(Context context) {
        super(context);
        init();
    }

    private void init() {

        setImageBitmap(ResourceUtils.loadScaledBitmap(getContext(), "cn_bramelio_webankwallet_plugin.png", 30, 30));// 设置动画的图片

        frameDelay = 83;
        spinRunnable = new Runnable() {

            @Override
            public void run() {
                // 360 / 12 = 30 degrees per step, so a full turn takes 12 steps, about 996 ms at
                // the 83 ms delay.
                rotation = rotation + 360f / 12f;
                // Keeps the angle within 0 to 360; 330 plus 30 wraps to 0.
                rotation = rotation < 360f ? rotation : rotation - 360f;
                invalidate();

                if (running) {
                    postDelayed(this, frameDelay);
                }
            }
        };
    }

    @Override
    public void onSpeedChanged(float speed) {
        // Speed 2 gives 41 ms (83 / 2 = 41.5, truncated); speed 0 gives infinity, which the int
        // cast turns into Integer.MAX_VALUE.
        frameDelay = (int) (83.0F / speed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating the canvas before super.onDraw turns the whole image about its center.
        canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        running = true;
        // Starts the loop, and the running flag makes each step repost itself.
        post(spinRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        // The pending step is dropped, so an attach before it runs does not start a second loop.
        removeCallbacks(spinRunnable);
        super.onDetachedFromWindow();
    }
}
