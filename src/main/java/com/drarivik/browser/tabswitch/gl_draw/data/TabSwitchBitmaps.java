/*
 * Supplies bitmaps for the tab switcher: icons decoded on first request and kept, half-size
 * snapshots of the address bar and toolbar, and text drawn into bitmaps. init must run before any
 * getter, because the context and resources come from the controller. Snapshots sit in two-slot
 * arrays, slot 1 for the main tab and slot 0 otherwise. loadBitmaps fills the slots, and recycle
 * frees them but leaves icons and the title bitmap in place. Layout insets are stored as pixels
 * for density 2 and scaled to the device on each request.
 */
package com.drarivik.browser.tabswitch.gl_draw.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.drarivik.browser.MainController;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.telbenex.cc.R;
import lib.ui.text.font.FontApplier;

/**
 * 地址栏、工具栏位图，和通用的title位图。单例。
 */
public class TabSwitchBitmaps {

	// 单例
	private static TabSwitchBitmaps instance = null;

	public static TabSwitchBitmaps getInstance() {

		if (instance == null) {
			instance = new TabSwitchBitmaps();
		}

		return instance;
	}

	/**
	 * Reference density at which the inset arrays and the title frame border are written.
	 */
	private static float baseDensity = 2.0f;

	MainController controller = null;
	private Context context = null;
	private Resources resources = null;

	private Bitmap[] primaryBitmaps = new Bitmap[2], secondaryBitmaps = new Bitmap[2];

	private Bitmap iconP4 = null;
	private Bitmap iconN4 = null;
	private Bitmap iconN1 = null;
	private Bitmap iconPk = null;
	private Bitmap iconPl = null;
	private Bitmap iconPj = null;

	private Bitmap iconPn = null;

	private Bitmap iconPo = null;

	private Bitmap iconPf = null;

	private Bitmap iconN5 = null;
	private Bitmap titleBitmap = null;

	public void init(MainController controller) {
		this.controller = controller;
		context = this.controller.getContext();
		resources = context.getResources();
	}

	/**
	 * Decoded once and cached; the other icon getters follow the same pattern.
	 */
	public Bitmap getIconPk() {
		if (iconPk == null) {
			iconPk = BitmapFactory.decodeResource(resources, R.drawable.pk);
		}
		return iconPk;
	}

	public Bitmap getIconN5() {
		if (iconN5 == null) {
			iconN5 = BitmapFactory.decodeResource(resources, R.drawable.n5);
		}
		return iconN5;
	}

	public Bitmap getIconPj() {
		if (iconPj == null) {
			iconPj = BitmapFactory.decodeResource(resources, R.drawable.pj);
		}
		return iconPj;
	}

	public Bitmap getIconPf() {
		if (iconPf == null) {
			iconPf = BitmapFactory.decodeResource(resources, R.drawable.pf);
		}
		return iconPf;
	}

	public Bitmap getIconPn() {
		if (iconPn == null) {
			iconPn = BitmapFactory.decodeResource(resources, R.drawable.pn);
		}
		return iconPn;
	}

	public Bitmap getIconPo() {
		if (iconPo == null) {
			iconPo = BitmapFactory.decodeResource(resources, R.drawable.po);
		}
		return iconPo;
	}

	/**
	 * Null until loadBitmaps has stored a snapshot for this tab kind, and again after recycle.
	 */
	public Bitmap getPrimaryBitmap(boolean bIsMainTab) {
		GLRender.checkThread();
		return primaryBitmaps[bIsMainTab ? 1 : 0];
	}

	public Bitmap getSecondaryBitmap(boolean bIsMainTab) {
		GLRender.checkThread();
		return secondaryBitmaps[bIsMainTab ? 1 : 0];
	}

	public Bitmap getIconP4() {
		if (iconP4 == null) {
			iconP4 = BitmapFactory.decodeResource(resources, R.drawable.p4);
		}
		return iconP4;
	}

	public Bitmap getIconN4() {
		if (iconN4 == null) {
			iconN4 = BitmapFactory.decodeResource(resources, R.drawable.n4);
		}
		return iconN4;
	}

	public Bitmap getIconN1() {
		if (iconN1 == null) {
			iconN1 = BitmapFactory.decodeResource(resources, R.drawable.n1);
		}
		return iconN1;
	}

	/**
	 * Built on first request and kept; a failed build stays null and is retried on the next call.
	 */
	public Bitmap getTitleBitmap() {
		if (titleBitmap == null) {
			titleBitmap = createTitleBitmap();
		}
		return titleBitmap;
	}

	public Bitmap getIconPl() {
		if (iconPl == null) {
			iconPl = BitmapFactory.decodeResource(resources, R.drawable.pl);
		}
		return iconPl;
	}

	/**
	 * Four values per inset, in pixels at baseDensity; the getters return scaled copies.
	 */
	private static float[] cardFrameMargin = { 28.0f, 18.0f, 30.0f, 39.0f };
	private static float[] cardFramePadding = { 56.0f, 57.0f, 50.0f, 51.0f };

	public float[] getCardFrameMargin() {
		return scaleByDensity(cardFrameMargin);
	}

	public float[] getCardFramePadding() {
		return scaleByDensity(cardFramePadding);
	}

	private static float[] incognitoHintMargin = { 10.0f, 30.0f, 10.0f, 10.0f };

	public float[] getIncognitoHintMargin() {
		return scaleByDensity(incognitoHintMargin);
	}

	private static float[] incognitoHintPadding = { 10.0f, 68.0f, 31.0f, 32.0f };

	public float[] getIncognitoHintPadding() {
		return scaleByDensity(incognitoHintPadding);
	}

	private static float[] normalHintMargin = { 7.0f, 30.0f, 10.0f, 10.0f };

	public float[] getNormalHintMargin() {
		return scaleByDensity(normalHintMargin);
	}

	private static float[] normalHintPadding = { 76.0f, 16.0f, 34.0f, 35.0f };

	public float[] getNormalHintPadding() {
		return scaleByDensity(normalHintPadding);
	}

	/**
	 * Works on a copy so the static arrays keep their base values. At density 3.0 the factor is
	 * 1.5, so cardFrameMargin {28, 18, 30, 39} becomes {42, 27, 45, 58.5}.
	 */
	private float[] scaleByDensity(float[] bounds) {
		float[] newBounds = bounds.clone();
		float density = resources.getDisplayMetrics().density;
		float factor = density / baseDensity;
		for (int i = 0; i < newBounds.length; ++i) {
			newBounds[i] *= factor;
		}
		return newBounds;
	}

	public void recycle() {
		for (Bitmap bitmap : primaryBitmaps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		for (Bitmap bitmap : secondaryBitmaps) {
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		// Clearing the slots makes loadBitmaps create fresh snapshots.
		primaryBitmaps[0] = primaryBitmaps[1] = null;
		secondaryBitmaps[0] = secondaryBitmaps[1] = null;
	}

	public void loadBitmaps(boolean bIsMainTab) {
		// Only empty slots are filled, and createViewBitmap can return null for a view with no
		// size yet, so a later call retries.
		if (primaryBitmaps[bIsMainTab ? 1 : 0] == null) {
			primaryBitmaps[bIsMainTab ? 1 : 0] = createViewBitmap(controller.getAddressBar());
		}

		if (secondaryBitmaps[bIsMainTab ? 1 : 0] == null) {
			secondaryBitmaps[bIsMainTab ? 1 : 0] = createViewBitmap(controller.getToolBar());
		}
	}

	public Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		Bitmap newbmp = null;
		// Only enlarging is allowed; a smaller target in either dimension throws before anything
		// is allocated.
		if (width < bitmap.getWidth() || height < bitmap.getHeight()) {
			throw new RuntimeException("resizeBitmap error!");
		}
		try {
			Bitmap.Config config = bitmap.getConfig();
			// Any configuration other than the two ARGB ones, including null, falls back to
			// ARGB_4444.
			if (config != Bitmap.Config.ARGB_4444 && config != Bitmap.Config.ARGB_8888)
				config = Bitmap.Config.ARGB_4444;
			newbmp = Bitmap.createBitmap(width, height, config);
			Canvas cav = new Canvas(newbmp);
			// The source is drawn at its own size, centred: 100x50 into 120x80 gives the rectangle
			// (10, 15, 110, 65). Any Exception or Error, such as running out of memory, yields
			// null.
			RectF rect = new RectF((width - bitmap.getWidth()) / 2.0f, (height - bitmap.getHeight()) / 2.0f, (bitmap.getWidth() + width) / 2.0f, (bitmap.getHeight() + height) / 2.0f);
			Paint paint = new Paint();
			paint.setDither(true);
			cav.drawBitmap(bitmap, null, rect, paint);
		} catch (Exception e) {
			newbmp = null;
		} catch (Error e) {
			newbmp = null;
		}
		return newbmp;
	}

	public Bitmap createTextBitmap(String text, int textColor, float maxWidth, float textSize) {
		Bitmap bitmap = null;
		try {
			TextPaint paint = new TextPaint();
			paint.setColor(textColor);
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setTextSize(textSize);
			FontApplier.applyFont(context, paint);
			// A positive maxWidth cuts the text with a trailing ellipsis; zero or less leaves it
			// whole.
			if (maxWidth > 0) {
				CharSequence ellipTxt = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END);
				text = ellipTxt.toString();
			}

			final Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			// The bitmap takes the tight text bounds, and drawing at minus left and minus top
			// moves the corner of those bounds to the origin. Empty bounds or any failure return
			// null.
			if (!bounds.isEmpty()) {
				bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_4444);
				Canvas cav = new Canvas(bitmap);
				cav.drawText(text, -bounds.left, -bounds.top, paint);
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
		return bitmap;
	}

	/**
	 * @param maxWidth
	 *            0表示不限宽度
	 */
	public Bitmap createWrappedTextBitmap(String text, int textColor, float maxWidth, float textSize) {
		Bitmap bitmap = null;
		try {
			TextPaint paint = new TextPaint();
			paint.setColor(textColor);
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setTextSize(textSize);
			FontApplier.applyFont(context, paint);
			// A zero width becomes the measured width of the whole text.
			if (maxWidth == 0) {
				maxWidth = paint.measureText(text);
			}

			// Lines are centred with normal spacing and font padding included, and the bitmap
			// takes the layout's width and height. Any failure returns null.
			StaticLayout sl = new StaticLayout(text, paint, (int) maxWidth, Layout.Alignment.ALIGN_CENTER, 1, 0, true);
			bitmap = Bitmap.createBitmap(sl.getWidth(), sl.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas cav = new Canvas(bitmap);
			sl.draw(cav);
		} catch (Exception e) {
		} catch (Error e) {
		}
		return bitmap;
	}

	private Bitmap createViewBitmap(View view) {
		Bitmap bitmap = null;
		// A missing view, or one with zero width or height, gives null.
		if (view != null && view.getWidth() != 0 && view.getHeight() != 0) {
			try {
				bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas cav = new Canvas(bitmap);
				view.draw(cav);
				// Drawn at full size, then cut to half in each dimension without filtering: a
				// 1080x168 view gives 540x84.
				bitmap = Bitmap.createScaledBitmap(bitmap, view.getWidth() / 2, view.getHeight() / 2, false);
			} catch (final Exception e) {
			} catch (final Error e) {
			}
		}
		return bitmap;
	}

	private Bitmap createTitleBitmap() {
		Bitmap bitmap = null;
		try {
			TextPaint paint = new TextPaint();
			paint.setColor(0xff0d3156);
			paint.setAntiAlias(true);
			paint.setSubpixelText(true);
			paint.setTextSize(resources.getDimension(R.dimen.ah));
			FontApplier.applyFont(context, paint);
			String text = resources.getString(R.string.nq);
			final Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			if (!bounds.isEmpty()) {
				// The frame border is 30 pixels at density 2, so 45 at density 3. The bitmap is
				// the text bounds widened by textBorder on each side and extended by textBorder
				// above and frameBorder below. The drawable fills the whole bitmap, and the text
				// starts textBorder from the left and the top.
				float factor = resources.getDisplayMetrics().density / baseDensity;
				Drawable window = resources.getDrawable(R.drawable.pm);
				int frameBorder = (int) (30 * factor);
				int textBorder = (int) resources.getDimension(R.dimen.c2);
				bitmap = Bitmap.createBitmap(bounds.width() + textBorder * 2, bounds.height() + frameBorder + textBorder, Bitmap.Config.ARGB_4444);
				Canvas cav = new Canvas(bitmap);
				window.setBounds(0, 0, bounds.width() + textBorder * 2, frameBorder + bounds.height() + textBorder);
				window.draw(cav);
				cav.drawText(text, textBorder - bounds.left, textBorder - bounds.top, paint);
			}
		} catch (final Exception e) {
		} catch (final Error e) {
		}
		return bitmap;
	}

}
