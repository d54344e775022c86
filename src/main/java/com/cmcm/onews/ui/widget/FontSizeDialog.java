/*
 * Builds a dialog for choosing one of four font sizes, coded 1 (small) to 4 (extra large).
 * buildDialog inflates the layout, colors it from the theme and checks the stored size. Tapping a
 * row updates the builder's fontSize, moves the check mark and reports the choice, but only the
 * done button saves it through DisplayInfo and closes the dialog. Backing out leaves the stored
 * size unchanged. The builder keeps its view references between calls, so each buildDialog call
 * rebinds them to the newest dialog.
 */
package com.cmcm.onews.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.onews.event.DetailReporter;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.sdk.OnewsResources;
import com.cmcm.onews.theme.ColorResolver;
import com.cmcm.onews.util.DisplayInfo;

public class FontSizeDialog extends Dialog {

    /**
     * Holds the looked-up views and the pending size, which is overwritten from the stored value
     * when the dialog is built.
     */
    public static class Builder {
        private FrameLayout backgroundLayout;
        private Context context;
        private Button doneButton;
        /**
         * Pending size code, 1 to 4. It is written to DisplayInfo only by the done button.
         */
        private int fontSize = 2;
        private LinearLayout largeLayout;
        private ImageView largeIcon;
        private TextView largeText;
        private LinearLayout normalLayout;
        private ImageView normalIcon;
        private TextView normalText;
        private LinearLayout smallLayout;
        private ImageView smallIcon;
        private TextView smallText;
        private TextView titleText;
        private LinearLayout xLargeLayout;
        private ImageView xLargeIcon;
        private TextView xLargeText;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Checks the radio icon of the one row matching size and unchecks the other three. For
         * example, size 3 checks largeIcon only. Any value outside 1 to 4 leaves all four icons as
         * they were.
         */
        private void applySelection(Context context, int size) {
            int checkedResId = OnewsResources.Drawables.onews_sdk_radio_checked;
            int uncheckedResId = OnewsResources.Drawables.onews_sdk_radio_unchecked;
            switch (size) {
                case 1:
                    this.smallIcon.setImageResource(checkedResId);
                    this.normalIcon.setImageResource(uncheckedResId);
                    this.largeIcon.setImageResource(uncheckedResId);
                    this.xLargeIcon.setImageResource(uncheckedResId);
                    return;
                case 2:
                    this.smallIcon.setImageResource(uncheckedResId);
                    this.normalIcon.setImageResource(checkedResId);
                    this.largeIcon.setImageResource(uncheckedResId);
                    this.xLargeIcon.setImageResource(uncheckedResId);
                    return;
                case 3:
                    this.smallIcon.setImageResource(uncheckedResId);
                    this.normalIcon.setImageResource(uncheckedResId);
                    this.largeIcon.setImageResource(checkedResId);
                    this.xLargeIcon.setImageResource(uncheckedResId);
                    return;
                case 4:
                    this.smallIcon.setImageResource(uncheckedResId);
                    this.normalIcon.setImageResource(uncheckedResId);
                    this.largeIcon.setImageResource(uncheckedResId);
                    this.xLargeIcon.setImageResource(checkedResId);
                    return;
                default:
                    return;
            }
        }

        /**
         * Must run after buildDialog looks up the views, or these fields are null. Colors are read
         * once here, so they reflect the theme active when the dialog is built.
         */
        private void applyTheme() {
            this.backgroundLayout.setBackgroundColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_dialog_bg));
            this.titleText.setTextColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_title_gray));
            this.smallText.setTextColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_normal_black));
            this.normalText.setTextColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_normal_black));
            this.largeText.setTextColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_normal_black));
            this.xLargeText.setTextColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_normal_black));
            this.doneButton.setTextColor(ColorResolver.getColor(OnewsResources.Colors.onews_sdk_font_done_color));
        }

        /**
         * Order matters: views are looked up before applyTheme and the listeners use them, and the
         * saved size is read after the listeners are attached.
         */
        @SuppressLint({"Override"})
        public FontSizeDialog buildDialog() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FontSizeDialog dialog = new FontSizeDialog(this.context, OnewsResources.Styles.Sdk_Dialog);
            // With a null parent the root's own layout attributes are dropped; the view is sized
            // by the MATCH_PARENT params passed next.
            View layout = inflater.inflate(OnewsResources.Layouts.onews__dialog_font_choose, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Each cast must match the view type in the layout, and an ID missing from it leaves a
            // null field that fails at its first use below.
            this.backgroundLayout = (FrameLayout) layout.findViewById(OnewsResources.Ids.font_dialog_bg);
            this.smallLayout = (LinearLayout) layout.findViewById(OnewsResources.Ids.ll_small);
            this.normalLayout = (LinearLayout) layout.findViewById(OnewsResources.Ids.ll_normal);
            this.largeLayout = (LinearLayout) layout.findViewById(OnewsResources.Ids.ll_large);
            this.xLargeLayout = (LinearLayout) layout.findViewById(OnewsResources.Ids.ll_x_large);
            this.smallIcon = (ImageView) layout.findViewById(OnewsResources.Ids.iv_small);
            this.normalIcon = (ImageView) layout.findViewById(OnewsResources.Ids.iv_normal);
            this.largeIcon = (ImageView) layout.findViewById(OnewsResources.Ids.iv_large);
            this.xLargeIcon = (ImageView) layout.findViewById(OnewsResources.Ids.iv_x_large);
            this.smallText = (TextView) layout.findViewById(OnewsResources.Ids.tv_small);
            this.normalText = (TextView) layout.findViewById(OnewsResources.Ids.tv_normal);
            this.largeText = (TextView) layout.findViewById(OnewsResources.Ids.tv_large);
            this.xLargeText = (TextView) layout.findViewById(OnewsResources.Ids.tv_x_large);
            this.titleText = (TextView) layout.findViewById(OnewsResources.Ids.title);
            this.doneButton = (Button) layout.findViewById(OnewsResources.Ids.btn_done);
            applyTheme();
            // Each row listener changes only the pending size and the check marks and reports the
            // tapped size; nothing is saved until done is pressed.
            this.smallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Builder.this.fontSize = 1;
                    Builder.this.applySelection(Builder.this.context, Builder.this.fontSize);
                    // The report fires on every tap, even when the already checked row is tapped
                    // again.
                    DetailReporter.reportFontSize(Builder.this.fontSize);
                }
            });
            this.normalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Builder.this.fontSize = 2;
                    Builder.this.applySelection(Builder.this.context, Builder.this.fontSize);
                    DetailReporter.reportFontSize(Builder.this.fontSize);
                }
            });
            this.largeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Builder.this.fontSize = 3;
                    Builder.this.applySelection(Builder.this.context, Builder.this.fontSize);
                    DetailReporter.reportFontSize(Builder.this.fontSize);
                }
            });
            this.xLargeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Builder.this.fontSize = 4;
                    Builder.this.applySelection(Builder.this.context, Builder.this.fontSize);
                    DetailReporter.reportFontSize(Builder.this.fontSize);
                }
            });
            // A stored value outside 1 to 4 checks no row here, while fontSize keeps that value,
            // so pressing done saves it back unchanged.
            this.fontSize = DisplayInfo.getInstance(this.context).getFontSize();
            // Same effect as calling applySelection with fontSize directly, since applySelection
            // also ignores other values.
            switch (this.fontSize) {
                case 1:
                    applySelection(this.context, 1);
                    break;
                case 2:
                    applySelection(this.context, 2);
                    break;
                case 3:
                    applySelection(this.context, 3);
                    break;
                case 4:
                    applySelection(this.context, 4);
                    break;
            }
            this.doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        // The pending size is saved before the dialog closes; this is the only
                        // place the choice is persisted.
                        DisplayInfo.getInstance(Builder.this.context).setFontSize(Builder.this.fontSize);
                        dialog.dismiss();
                    }
                }
            });
            // On back key release, report the stored font size again.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Returning false lets the dialog handle back and close as usual.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        SdkLogger.info("dialog---->come on!");
                        // Reports the saved size rather than the pending one, because backing out
                        // discards any row taps.
                        DetailReporter.reportFontSize(DisplayInfo.getInstance(Builder.this.context).getFontSize());
                    }
                    return false;
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * Takes a theme resource; buildDialog passes the SDK dialog style.
     */
    public FontSizeDialog(Context context, int theme) {
        super(context, theme);
    }
}
