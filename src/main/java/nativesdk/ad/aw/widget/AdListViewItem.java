/*
 * Builds one ad row in code: a padded horizontal card holding a 60dp icon, a title and description
 * column, and an action button, then fills those views from an AdInfo. Colors, drawables and
 * strings are looked up by resource name when the row is built. setAdInfo has an effect only after
 * the constructor has built the views, and the constructor builds them only for a non-null
 * Context.
 */
package nativesdk.ad.aw.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nativesdk.ad.common.model.AdInfo;
import nativesdk.ad.common.common.tools.AppUtils;
import nativesdk.ad.common.modules.activityad.imageloader.widget.BasicLazyLoadImageView;
import nativesdk.ad.common.utils.ColorResolver;
import nativesdk.ad.common.utils.ResourceLookup;

public class AdListViewItem extends LinearLayout {
    private BasicLazyLoadImageView iconView;
    private TextView titleView;
    private TextView descriptionView;
    private Button installButton;
    private LinearLayout contentLayout;

    private Context context;
    private AdInfo adInfo;

    public AdListViewItem(Context context) {
        super(context);
        // With a null Context no child views are created, and setAdInfo then does nothing because
        // contentLayout stays null.
        if (context != null) {
            this.context = context;
            buildLayout(context);
        }
    }

    private void buildLayout(Context context) {
        contentLayout = new LinearLayout(context);
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentLayoutParams.topMargin = AppUtils.dpToPx(context, 5);
        contentLayoutParams.bottomMargin = AppUtils.dpToPx(context, 5);
        contentLayoutParams.leftMargin = AppUtils.dpToPx(context, 8);
        contentLayoutParams.rightMargin = AppUtils.dpToPx(context, 8);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The background drawable is resolved by name in the nativesdk.ad.aw package instead of
        // through a compile-time resource id.
        int backgroundDrawableId = ResourceLookup.getDrawableId(context, "anative_ad_view", "nativesdk.ad.aw");
        contentLayout.setBackgroundResource(backgroundDrawableId);
        addView(contentLayout, contentLayoutParams);

        iconView = new BasicLazyLoadImageView(context);
        int w = AppUtils.dpToPx(context, 60);
        int h = AppUtils.dpToPx(context, 60);
        LayoutParams iconViewParams = new LayoutParams(w, h);
        iconViewParams.topMargin = AppUtils.dpToPx(context, 10);
        iconViewParams.bottomMargin = AppUtils.dpToPx(context, 10);
        iconViewParams.leftMargin = AppUtils.dpToPx(context, 10);
        contentLayout.addView(iconView, iconViewParams);

        LinearLayout layout1 = new LinearLayout(context);
        // The text column and the button start at zero width and split the leftover space by
        // weights 9 and 4. For example, with 260px left after the icon and all margins, the column
        // gets 9/13 of it (180px) and the button 4/13 (80px).
        LayoutParams layout1Params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layout1Params.weight = 9;
        layout1Params.setMargins(AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10),
                AppUtils.dpToPx(context, 10), AppUtils.dpToPx(context, 10));
        layout1.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(layout1, layout1Params);

        titleView = new TextView(context);
        LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewParams.topMargin = 0;
        // setTextSize without a unit uses scaled pixels, so the text follows the user's font-size
        // setting.
        titleView.setTextSize(14);
        titleView.setTextColor(ColorResolver.resolve(this.context, "ad_title_text_color"));
        // The title is limited to one line and the description to two, and each ends in an
        // ellipsis when cut off.
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        layout1.addView(titleView, titleViewParams);

        descriptionView = new TextView(context);
        LayoutParams descriptionViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descriptionViewParams.topMargin = AppUtils.dpToPx(context, 5);
        descriptionView.setTextColor(ColorResolver.resolve(this.context, "ad_description_text_color"));
        descriptionView.setTextSize(11);
        descriptionView.setMaxLines(2);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        layout1.addView(descriptionView, descriptionViewParams);

        installButton = new Button(context);
        LayoutParams installButtonParams = new LayoutParams(0, AppUtils.dpToPx(context, 36));
        installButtonParams.setMargins(AppUtils.dpToPx(context, 0), 0, AppUtils.dpToPx(context, 5), 0);
        installButtonParams.gravity = Gravity.CENTER_VERTICAL;
        installButtonParams.weight = 4;

        installButton.setPadding(0, 0, 0, 0);
        installButton.setText(ResourceLookup.getString(context, "anative_install", "nativesdk.ad.common"));
        installButton.setMaxLines(1);
        installButton.setTextSize(10);
        installButton.setTextColor(ColorResolver.resolve(this.context, "install_text_color"));
        // The button neither takes focus nor consumes clicks, so taps go to the enclosing row
        // instead of the button.
        installButton.setFocusable(false);
        installButton.setClickable(false);
        // The value from ColorResolver is used here as a drawable resource id, not as a color.
        int btnDrawable = ColorResolver.resolve(this.context, "install_text_background_drawable");
        installButton.setBackgroundResource(btnDrawable);
        contentLayout.addView(installButton, installButtonParams);
    }

    public void setAdInfo(AdInfo info) {
        if (contentLayout != null) {
            // The contentLayout check skips binding for a row built without a Context, where none
            // of the child views exist.
            adInfo = info;
            iconView.loadImage(adInfo.iconUrl);
            titleView.setText(info.title);
            descriptionView.setText(info.description);

            // The label switches between launch and install depending on whether the ad's package
            // is installed. Both branches set the text because the same row can be rebound to a
            // different ad.
            if (AppUtils.isInstalled(context, adInfo.packageName)) {
                installButton.setText(ResourceLookup.getString(context, "anative_launch", "nativesdk.ad.common"));
            } else {
                installButton.setText(ResourceLookup.getString(context, "anative_install", "nativesdk.ad.common"));
            }
        }
    }
}
