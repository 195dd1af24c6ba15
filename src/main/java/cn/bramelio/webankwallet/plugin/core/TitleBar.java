/*
 * Builds a fixed-height horizontal bar with a back image button on the left, a title in the middle
 * and a text close button on the right. The constructor first sets the bar's background color and
 * 56dp height, then creates the three children and adds them in left, title, right order. Colors
 * and title text come from a TitleBarStyle, while the back icon comes from the shared Settings
 * instance. Getters return the three child views once the constructor has run.
 */
package cn.bramelio.webankwallet.plugin.core;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bramelio.webankwallet.plugin.api.Settings;
import cn.bramelio.webankwallet.plugin.view.loading.ResourceUtils;
import cn.bramelio.webankwallet.plugin.utils.ViewIdGenerator;

class TitleBar extends LinearLayout {

    private ImageButton backButton;
    private TextView titleView;
    private Button closeButton;

    public TitleBar(Context context, TitleBarStyle style) {
        super(context);
        applyStyle(context, style);
        buildViews(context, style);
    }

    private void applyStyle(Context context, TitleBarStyle style) {
        setBackgroundColor(style.backgroundColor);
        // 56dp is converted to pixels for the current screen density, so the bar keeps the same
        // physical height across screens.
        int height = ResourceUtils.dpToPx(context, 56.0F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height
        );
        // The bar fills its parent's width at the computed pixel height.
        this.setLayoutParams(params);
    }

    private void buildViews(Context context, TitleBarStyle style) {
        RelativeLayout leftContainer = new RelativeLayout(context);
        // Width 0 with weight 2 on both side containers makes them split equally the space the
        // title leaves, which keeps the title centered between them.
        LinearLayout.LayoutParams leftParams = LayoutParamsFactory.createWeightedLinearParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                2
        );
        leftContainer.setLayoutParams(leftParams);

        backButton = new ImageButton(context);
        backButton.setId(ViewIdGenerator.generateId());
        backButton.setBackgroundColor(Color.TRANSPARENT);
        // The back icon comes from the global Settings instance rather than the style, so every
        // title bar uses the same one.
        backButton.setImageResource(Settings.getInstance().backBnImgResId);
        backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout.LayoutParams backParams = LayoutParamsFactory.createRelativeParams(
                ResourceUtils.dpToPx(context, 40.0F),
                ResourceUtils.dpToPx(context, 35.0F)
        );
        // 10dp inset from the left edge, centered vertically inside the full-height container.
        backParams.leftMargin = ResourceUtils.dpToPx(context, 10.0F);
        backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backButton.setLayoutParams(backParams);
        leftContainer.addView(backButton);

        RelativeLayout rightContainer = new RelativeLayout(context);
        LinearLayout.LayoutParams rightParams = LayoutParamsFactory.createWeightedLinearParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                2
        );
        rightContainer.setLayoutParams(rightParams);

        closeButton = new Button(context);
        closeButton.setId(ViewIdGenerator.generateId());
        // The close label is fixed in code, not part of the style; only its color is configurable.
        closeButton.setText("关闭");
        closeButton.setTextColor(style.closeTextColor);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        closeButton.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout.LayoutParams closeParams = LayoutParamsFactory.createRelativeParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        closeParams.rightMargin = ResourceUtils.dpToPx(context, 10.0F);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButton.setLayoutParams(closeParams);
        rightContainer.addView(closeButton);

        titleView = new TextView(context);
        titleView.setId(ViewIdGenerator.generateId());
        titleView.setText(style.title);
        // One line, at most 10 ems wide, with an ellipsis at the end, which limits how far a long
        // page title can widen the middle and squeeze the side containers.
        titleView.setSingleLine();
        titleView.setMaxEms(10);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
        titleView.setTextColor(style.titleColor);
        titleView.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams titleParams = LayoutParamsFactory.createRelativeParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        titleParams.addRule(RelativeLayout.ALIGN_LEFT, backButton.getId());
        titleParams.addRule(RelativeLayout.ALIGN_RIGHT, closeButton.getId());
        titleView.setLayoutParams(titleParams);

        // Adding order sets the left-to-right order in this horizontal LinearLayout: back side,
        // title, close side.
        addView(leftContainer);
        addView(titleView);
        addView(rightContainer);
    }

    /**
     * Plain holder of the title text and three ARGB colors, applied once when the bar is built;
     * changing it afterwards does not affect an existing bar.
     */
    public static class TitleBarStyle {
        public String title;
        public int backgroundColor;
        public int titleColor;
        public int closeTextColor;
    }

    /**
     * Return the views created in the constructor; none is null once construction has finished.
     */
    public ImageButton getBackButton() {
        return backButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public Button getCloseButton() {
        return closeButton;
    }
}
