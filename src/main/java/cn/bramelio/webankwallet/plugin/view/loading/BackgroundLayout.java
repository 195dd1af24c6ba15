/*
 * A frame that paints its own filled rounded rectangle behind its children, with color and corner
 * radius set by LoadingController. onSizeChanged keeps the rectangle matching the view size, and
 * onDraw fills it.
 */
package cn.bramelio.webankwallet.plugin.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

class BackgroundLayout extends FrameLayout {

    private float cornerRadius;
    private Paint paint;
    private RectF bounds;

    public BackgroundLayout(Context context) {
        super(context);
        initView();
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setColor(Color.parseColor("#b1000000"));// 背景色
        // A ViewGroup skips onDraw unless it has a background, so a transparent color is set to
        // keep the rounded rectangle drawn.
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
    }

    public void setCornerRadius(float corners) {
        // The argument is in dp; at density 2, 10 dp becomes 20 px.
        cornerRadius = DensityUtils.dpToPx(corners, getContext());
    }

    public void setColor(int color) {
        // Each call builds a new Paint, which onDraw uses on the next draw.
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
    }
}
