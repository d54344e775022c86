package com.drarivik.browser.widget.tablayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.view.CMBIconFontTextView;

/**
 * One cell of the menu grid: an icon, drawn either from a drawable or from an icon-font glyph,
 * a label under it, a badge text and a small bubble dot at the icon's corner.
 */
public class KMenuItem extends LinearLayout {

    private final ImageView imageView;
    private final CMBIconFontTextView fontIconView;
    private final TextView labelView;
    private final TextView badgeView;
    private final View bubbleView;

    public KMenuItem(Context context) {
        this(context, null);
    }

    public KMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        int iconSize = (int) (28 * density);

        FrameLayout iconFrame = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setVisibility(GONE);
        iconFrame.addView(imageView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        fontIconView = new CMBIconFontTextView(context);
        fontIconView.setGravity(Gravity.CENTER);
        fontIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        fontIconView.setVisibility(GONE);
        iconFrame.addView(fontIconView, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));

        bubbleView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFF44336);
        bubbleView.setBackground(dot);
        bubbleView.setVisibility(GONE);
        int dotSize = (int) (6 * density);
        iconFrame.addView(bubbleView, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));

        badgeView = new TextView(context);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        badgeView.setTextColor(0xFFFFFFFF);
        GradientDrawable badgeBg = new GradientDrawable();
        badgeBg.setCornerRadius(6 * density);
        badgeBg.setColor(0xFFF44336);
        badgeView.setBackground(badgeBg);
        badgeView.setPadding((int) (3 * density), 0, (int) (3 * density), 0);
        badgeView.setVisibility(GONE);
        iconFrame.addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        addView(iconFrame, new LayoutParams((int) (40 * density), iconSize));

        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        labelView.setGravity(Gravity.CENTER);
        labelView.setSingleLine(true);
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.topMargin = (int) (4 * density);
        addView(labelView, labelParams);
    }

    public void setImageDrawable(Drawable drawable) {
        fontIconView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        imageView.setImageDrawable(drawable);
    }

    public ImageView getImageView() {
        fontIconView.setVisibility(GONE);
        imageView.setVisibility(VISIBLE);
        return imageView;
    }

    /**
     * Shows the glyph held by the string resource in the icon font.
     */
    public void setFontIcon(int glyphRes) {
        imageView.setVisibility(GONE);
        fontIconView.setVisibility(VISIBLE);
        fontIconView.setText(glyphRes);
    }

    public void setFontIconColor(int color) {
        fontIconView.setTextColor(color);
    }

    public void setLabelText(String text) {
        labelView.setText(text);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void setBadgeText(String text) {
        badgeView.setText(text);
        badgeView.setVisibility(VISIBLE);
    }

    public void hideBadge() {
        badgeView.setVisibility(GONE);
    }

    public void setBubbleIconShown(boolean shown) {
        bubbleView.setVisibility(shown ? VISIBLE : GONE);
    }
}
