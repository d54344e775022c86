/*
 * Shows a hint made of a transformable icon above two white text lines, a title and a subtitle,
 * which share one slot at the bottom of the view. The constructor builds all three as children
 * through createViews. getContentSize sizes the view from them, and onLayout centres each one
 * horizontally. setProgress animates the icon and fades in only one of the two texts, chosen by
 * the reversed flag, while setReversed cross-fades the two. getScreenRect reports where the icon
 * sits in the parent's coordinates.
 */
package com.drarivik.browser.tabswitch.gl_draw;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.data.TabSwitchBitmaps;
import com.drarivik.browser.tabswitch.gl_draw.glview.ComposedGLView;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.browser.tabswitch.gl_draw.glview.TransformGLView;
import com.telbenex.cc.R;

import javax.microedition.khronos.opengles.GL10;

public class SwitchHintView extends GLView {

    private Resources resources;

    private boolean reversed = false;

    private TransformGLView mainImage;
    private ComposedGLView titleText;
    private ComposedGLView subtitleText;

    public SwitchHintView(Resources resources) {
        super();

        this.resources = resources;
        createViews();
    }

    @Override
    public void onLayout(RectF bounds) {
        // 计算出所有子控件得大小，并相应放到布局中
        // image
        super.onLayout(bounds);
        // The icon is centred horizontally, one pixel below the top.
        float[] imageSize = mainImage.getContentSize();
        float imagePadding = (bounds.width() - imageSize[0]) / 2;
        float imageY = 1;
        mainImage.setBounds(imagePadding, imageY, imageSize[0], imageSize[1]);
        // Size and offset are set after setBounds so the offset can use the final bounds; bounds
        // of (50, 1, 100, 100) give an offset of (100, 51).
        mainImage.setSize(new float[] { 0, 0 });
        mainImage.setOffset(mainImage.getBounds().centerX(), mainImage
                .getBounds().centerY());

        float[] titleSize = titleText.getContentSize();
        float titleOffsetX = (bounds.width() - titleSize[0]) / 2;
        // Title and subtitle get the same bottom-aligned, centred slot, so they overlap and their
        // progress values decide which one shows.
        float titleOffsetY = bounds.height() - titleSize[1];
        titleText.setBounds(titleOffsetX, titleOffsetY, titleSize[0],
                titleSize[1]);

        float[] subtitleSize = subtitleText.getContentSize();
        float subtitleOffsetX = (bounds.width() - subtitleSize[0]) / 2;
        float subtitleOffsetY = bounds.height() - subtitleSize[1];
        subtitleText.setBounds(subtitleOffsetX, subtitleOffsetY, subtitleSize[0],
                subtitleSize[1]);
    }

    @Override
    public float[] getContentSize() {
        float[] titleSize = titleText.getContentSize();
        // Clamped at zero, so a text that reports a negative size cannot shrink the result.
        float backgroundWidth = Math.max(0, titleSize[0]);
        float backgroundHeight = Math.max(0, titleSize[1]);
        float[] subtitleSize = subtitleText.getContentSize();
        backgroundWidth = Math.max(backgroundWidth, subtitleSize[0]);
        backgroundHeight = Math.max(backgroundHeight, subtitleSize[1]);
        float[] imageSize = mainImage.getContentSize();
        // Height adds the taller text, the icon and the ag gap; e.g. texts of 200x40 and 180x40,
        // an icon of 120x120 and a gap of 20 give 200x180.
        return new float[] {
                Math.max(backgroundWidth, imageSize[0]),
                backgroundHeight + (imageSize[1]
                        + resources.getDimension(R.dimen.ag)) };
    }

    @Override
    public void setProgress(float progress) {
        mainImage.setProgress(progress);
        // Only one text follows progress and the other is forced to 0, so after this call the two
        // never show at once.
        if (!reversed) {
            titleText.setProgress(progress);
            subtitleText.setProgress(0);
        } else {
            subtitleText.setProgress(progress);
            titleText.setProgress(0);
        }
    }

    public void setImageRotation(float angle) {
        mainImage.setRotation(angle);
    }

    /**
     * Unlike setProgress, this cross-fades the texts: reversed with progress 0.3 gives title 0.3
     * and subtitle 0.7, and not reversed gives title 0.7 and subtitle 0.3.
     */
    public void setReversed(boolean reversed, float progress) {
        this.reversed = reversed;
        titleText.setProgress(reversed ? progress : 1 - progress);
        subtitleText.setProgress(reversed ? 1 - progress : progress);
    }

    public RectF getScreenRect() {
        // The icon's bounds are copied before offsetting, so the child's own rectangle stays put;
        // adding this view's left and top turns child coordinates into parent ones.
        RectF rectF = new RectF(mainImage.getBounds());
        rectF.offset(getBounds().left, getBounds().top);
        return rectF;
    }

    @Override
    public void drawChildren(GL10 gl) {
        super.drawChildren(gl);
    }

    private void createViews() {
        mainImage = new TransformGLView();
        Bitmap bitmap = TabSwitchBitmaps.getInstance()
                .getIconP4();
        BitmapTexture texture = new BitmapTexture(bitmap);
        mainImage.setData(texture, false);
        addChild(mainImage);

        // title
        titleText = new ComposedGLView();
        texture = new BitmapTexture();
        texture.setText(resources.getString(R.string.g1),
                0xFFFFFFFF, resources.getDimension(R.dimen.ah));
        titleText.setData(texture, true);
        addChild(titleText);

        // subtitle
        subtitleText = new ComposedGLView();
        texture = new BitmapTexture();
        texture.setText(resources.getString(R.string.g0),
                0xFFFFFFFF, resources.getDimension(R.dimen.ah));
        subtitleText.setData(texture, true);
        addChild(subtitleText);
    }
}
