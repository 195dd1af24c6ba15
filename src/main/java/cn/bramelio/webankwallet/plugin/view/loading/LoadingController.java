/*
 * Builds a dialog showing a spinner above optional message lines on a dark rounded panel. The
 * constructor creates a ContentDialog and hands it the spinner view through setStyle, while the
 * setters only store values on the controller. The dialog builds its views in onCreate, which
 * Android runs on the first show, and then applies the stored values through setupContent.
 * Settings such as cancelable must therefore be made before the first show; only setMessage also
 * updates a view that already exists.
 */
package cn.bramelio.webankwallet.plugin.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 功能: loading dialog controller <br>
 */
public class LoadingController {

    private Context context;
    /**
     * Created in the constructor but not laid out until its first show.
     */
    private ContentDialog dialog;
    /**
     * These view fields stay null until ContentDialog.onCreate builds them.
     */
    private FrameLayout spinnerHolder;
    private TextView messageView;
    private TextView subMessageView;
    private BackgroundLayout background;
    private LinearLayout container;

    private boolean enabled;
    private boolean cancelable;
    /**
     * The dim flag is set on the window, but with amount 0 the content behind is not darkened.
     */
    private float dimAmount;
    private int backgroundColor;
    /**
     * Passed to the spinner as a speed factor; 1 keeps its 83 ms frame delay.
     */
    private int spinSpeed;
    /**
     * In dp; BackgroundLayout converts it, so at density 3 the corners are 30 px.
     */
    private float cornerRadius;
    private String message;
    private String subMessage;
    /**
     * Sent to the content only if it implements ProgressListener, which SpinnerView does not.
     */
    private int progress;

    public enum Style {
        SPIN_INDETERMINATE
    }

    public LoadingController(Context context) {
        this.context = context;
        this.dialog = new ContentDialog(context);
        this.dimAmount = 0.0F;
        this.backgroundColor = Color.parseColor("#b1000000");
        this.spinSpeed = 1;
        this.cornerRadius = 10;
        this.enabled = true;
        this.setStyle(Style.SPIN_INDETERMINATE);
    }

    /**
     * Each call makes a new spinner and replaces the dialog's content, but content is added only
     * in the first onCreate, so a call after the first show does not change what is displayed.
     */
    public LoadingController setStyle(Style style) {

        View content = null;

        switch (style) {
            case SPIN_INDETERMINATE:
                content = new SpinnerView(context);
                break;
        }

        this.dialog.setContent(content);

        return this;
    }

    public LoadingController setMessage(String message) {
        this.message = message;
        // Before the first show messageView is null, so the text is only stored, and setupContent
        // shows it later.
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }


    public LoadingController setCancelable(boolean cancelable) {
        // Only stored; onCreate passes it to the dialog once, so later changes do not reach a
        // dialog already created.
        this.cancelable = cancelable;
        return this;
    }

    public LoadingController show() {
        // Skips a second show while the dialog is visible.
        if (!isShowing()) {
            if (dialog != null) {
                dialog.show();
            }
        }
        return this;
    }

    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public void dismiss() {
        // Dismissing keeps the built views, so a later show reuses them without running onCreate
        // again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * An inner class, so it reads the controller's stored settings and writes the controller's
     * view fields directly.
     */
    private class ContentDialog extends Dialog {

        private ProgressListener progressListener;
        private SpinSpeedListener speedListener;
        private View content;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must come before setContentView, because Android rejects a window feature request
            // once content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(createContentView());
            Window window = getWindow();
            // A transparent window background leaves only the rounded panel visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            window.setAttributes(params);
            // Touching outside never closes it; the next call is Dialog's own setCancelable, so
            // the stored flag decides whether back cancels.
            setCanceledOnTouchOutside(false);
            setCancelable(cancelable);
            // Runs last because it needs the views createContentView just made.
            setupContent();
        }

        /**
         * 内容布局，最外层的布局
         * 里面有一个内容布局，用一个背景图控制
         */
        private FrameLayout createContentView() {

            // The panel has 16 dp padding per side; ResourceUtils rounds, so at density 1.5 that
            // is 24 px.
            background = new BackgroundLayout(getContext());
            background.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            background.setPadding(
                    ResourceUtils.dpToPx(getContext(), 16),
                    ResourceUtils.dpToPx(getContext(), 16),
                    ResourceUtils.dpToPx(getContext(), 16),
                    ResourceUtils.dpToPx(getContext(), 16));
            background.setBackgroundColor(Color.TRANSPARENT);

            container = new LinearLayout(getContext());
            container.setLayoutParams(
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.setOrientation(LinearLayout.VERTICAL);
            // Stacks the spinner and text lines top to bottom, centered horizontally.
            container.setGravity(Gravity.CENTER_HORIZONTAL);

            spinnerHolder = new FrameLayout(getContext());
            spinnerHolder.setLayoutParams(
                new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            messageView = new TextView(getContext());
            // Hidden until a message is set, so no empty text line takes space.
            messageView.setVisibility(View.GONE);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            // 8 dp above and below separate the message from the spinner and the sub-message.
            params.topMargin = ResourceUtils.dpToPx(getContext(), 8);
            params.bottomMargin = ResourceUtils.dpToPx(getContext(), 8);

            subMessageView = new TextView(getContext());
            // Shown only when subMessage is non-null at setup.
            subMessageView.setVisibility(View.GONE);
            subMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            subMessageView.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

            {
                background.addView(container);
                container.addView(spinnerHolder);
                // messageView是提示框
                container.addView(messageView, params);
                container.addView(subMessageView, subParams);
            }
            return background;
        }

        /**
         * Applies values stored on the controller, replacing BackgroundLayout's default color.
         */
        private void setupContent() {

            // update present properties
            background.setColor(backgroundColor);
            background.setCornerRadius(cornerRadius);

            // The content view is added once, when the dialog is first created.
            spinnerHolder.addView(content, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // apply present properties
            if (progressListener != null) {
                progressListener.onProgress(progress);
            }
            if (speedListener != null) {
                // With spinSpeed 1, SpinnerView sets its frame delay to 83 / 1 = 83 ms.
                speedListener.onSpeedChanged(spinSpeed);
            }
            if (message != null) {
                // Reached only for a non-null message; a null one leaves the view hidden.
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }
            if (subMessage != null) {
                subMessageView.setText(subMessage);
                subMessageView.setVisibility(View.VISIBLE);
            }
        }

        public ContentDialog(Context context) {
            super(context);
        }

        public void setContent(View content) {
            // Null content is ignored, and listeners from an earlier view are kept unless the new
            // view implements the same interface.
            if (content != null) {
                if (content instanceof ProgressListener) {
                    progressListener = (ProgressListener) content;
                }
                if (content instanceof SpinSpeedListener) {
                    speedListener = (SpinSpeedListener) content;
                }
                this.content = content;
            }
        }
    }
}
