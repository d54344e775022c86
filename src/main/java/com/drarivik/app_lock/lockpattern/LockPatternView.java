/*
 * Draws a 3x3 unlock-pattern grid and turns touch gestures into an ordered list of pooled Cell
 * objects. Touch events go from onTouchEvent to handleDown, handleMove and handleUp. These
 * hit-test points with getRowAt and getColumnAt, add cells through selectCellAt and addCell, mark
 * them in selectedGrid, notify the OnPatternListener and invalidate the changed area. onDraw reads
 * selectedCells, selectedGrid, displayMode and the cell geometry set in onSizeChanged to draw the
 * path, the optional cached pattern, direction arrows and per-cell bitmaps. It also drives the
 * Animate replay and the Wrong fade by scheduling further redraws. Bitmaps come from a theme when
 * one is set, otherwise from styled attributes with drawable fallbacks loaded in the constructor,
 * and SavedState carries the pattern and flags across instance-state saves.
 */
package com.drarivik.app_lock.lockpattern;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.drarivik.browser.utils.BitmapUtils;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.utils.BrowserLog;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 通过绘图的方式绘制手势视图；
 * 
 * 支持多种表现形式；
 * 
 */
public class LockPatternView extends View {

	private static final String TAG = "LockPatternView";

	/**
	 * Row indexes and column indexes are both bounded by MATRIX_WIDTH in checkRange, so the two
	 * sizes must stay equal for the cell pool and the grid loops to line up.
	 */
	private static final int MATRIX_WIDTH = 3;
	private static final int MATRIX_HEIGHT = 3;

	/**
	 * Picks the sizing rule in measureWidth, measureHeight and onMeasure: 0 squares the grid and
	 * splits extra height into top and bottom padding, 1 and 2 square off one side, and 3 hands
	 * sizing to PatternCodec; applyAttributes sets it to 0.
	 */
	protected int sizeMode;

	/**
	 * When non-null, every bitmap lookup goes through the theme instead of the default bitmaps,
	 * and its animationEnabled and lineEnabled flags choose the per-cell drawing branch.
	 */
	private LockScreenTheme.ThemeBitmaps theme;

	/**
	 * Indexed [row][column] and true for each cell added during input; findCellAt uses it to
	 * refuse revisits, and in Animate mode onDraw rebuilds it each frame to mark only the cells
	 * the replay has reached.
	 */
	private boolean[][] selectedGrid = new boolean[MATRIX_WIDTH][MATRIX_HEIGHT]; // 当前选中状态
	/**
	 * Copy of selectedGrid taken together with cachedCells in onDraw; drawPathSegments uses it to
	 * skip unmarked cells when drawing the cached pattern's arrows.
	 */
	private boolean[][] cachedGrid = new boolean[MATRIX_WIDTH][MATRIX_HEIGHT]; // 缓存状态

	/**
	 * Incremented once per frame in onDraw for each selected cell; drawCellBitmap uses the count
	 * modulo 18 to alternate between two frames.
	 */
	private int[][] cellFrameCounts = new int[MATRIX_WIDTH][MATRIX_HEIGHT]; // 九宫格每一个格子对应的帧数

	/**
	 * 手势视图的显示模式；
	 */
	public enum DisplayMode {
		Correct(), // 即视图完全可见；
		Animate(), // 视图逐步绘制，简单的动画；
		Wrong(), // 表示验证错误；
		PathOnly(), // 表示只绘制手势路径，而不绘制九宫格选项；
		/**
		 * drawCellBitmap treats this like a stroke in progress, so selected cells get the pressed
		 * or themed frames rather than the final Correct or Wrong bitmaps.
		 */
		HighLight();

	}

	private boolean needsReset = false;

	private OnPatternListener patternListener; // 手势监听
	private AnimationListener animationListener; // 动画状态监听
	/**
	 * Cells in stroke order; during touch input a cell is added at most once, because findCellAt
	 * refuses cells already marked in selectedGrid.
	 */
	private ArrayList<Cell> selectedCells = new ArrayList<Cell>(
			MATRIX_WIDTH * MATRIX_HEIGHT); // 当前连线的点的位置
	/**
	 * Snapshot of a pattern of four or more cells, taken in onDraw when passwordMode is 1; drawn
	 * as a dotted trace when cachedPathVisible is set and emptied by clearCache.
	 */
	private ArrayList<Cell> cachedCells = new ArrayList<Cell>(MATRIX_WIDTH
			* MATRIX_HEIGHT); // 缓存手势的样本

	private boolean cachedPathVisible; // 是否显示缓存的手势解锁

	/**
	 * Last pointer position, or in Animate mode the point between two cells that the replay has
	 * reached; onDraw extends the path to it while a pattern is in progress or replaying.
	 */
	private float lastX;
	private float lastY;

	/**
	 * 视图的显示模式，默认为{@link DisplayMode#Correct}；
	 * 
	 * @see DisplayMode
	 */
	private DisplayMode displayMode;

	/**
	 * 表示是否支持手势操作，即手势过程是否可以处理TouchEvents，默认为true；
	 */
	private boolean inputEnabled;

	/**
	 * 是否允许"隐身"，允许后不显示手势线条，只显示九宫格选择项；
	 */
	private boolean inStealthMode;

	/**
	 * 该值控制是否需要绘制手势方向的箭头指示，默认为{@code true}；
	 */
	private boolean inArrowMode;

	/**
	 * 是否启用触觉反馈；
	 */
	private boolean tactileFeedbackEnabled;

	/**
	 * Set by a down that hits a cell, or by a move that adds the first cell; cleared on up, on
	 * cancel and on a down that misses. While true, onDraw draws the trailing segment and
	 * drawCellBitmap uses the in-progress bitmaps.
	 */
	private boolean patternInProgress; // 是否等待完成手势解锁；
	/**
	 * With cellWidth 200 px, the dotted cached path is 20 px wide and the live path 5 px, because
	 * onDraw gives the live and error paints a quarter of this width.
	 */
	private float strokeWidthRatio; // 绘制路径时的线宽占单个单元格宽度的比例；
	/**
	 * Starting alpha of the error path; the Wrong-mode fade scales it down to 0 as fadeCounter
	 * counts down to 0.
	 */
	private final int paintAlpha = 102;

	/**
	 * 用以确定点点击落在哪个单元位置的偏移比例；
	 */
	private float hitAreaRatio;

	/**
	 * 每个单元格的宽度，表示每个格子占用的像素数；
	 */
	private float cellWidth;
	/**
	 * 每个单元格的高度，表示每个格子占用的像素数；
	 */
	private float cellHeight;
	/**
	 * Reused every frame: onDraw rewinds it and rebuilds it from the selected cells, so no Path is
	 * allocated while drawing.
	 */
	private final Path drawPath; // 绘制手势轨迹时的Path；
	/**
	 * Holds the previous move's dirty area; handleMove unions it with the new area before
	 * invalidating, so the old trailing segment is erased too, and then replaces it with the new
	 * area.
	 */
	private final Rect invalidateRect; // 重绘时使用的矩形；

	/**
	 * Copy of the live path taken when a pattern is cached, drawn with dashPaint when
	 * cachedPathVisible is set.
	 */
	private Path cachedPath;
	/**
	 * 重绘视图时的矩形区域，相对于整个绘图视图无边距；
	 */
	private final Rect dirtyRect;
	/**
	 * 对箭头的matrix操作
	 */
	private final Matrix arrowMatrix;
	private final Matrix spareMatrix;

	/**
	 * Reused for every cell in drawCellBitmap; setTranslate resets it before the pre-operations
	 * are stacked on.
	 */
	private final Matrix bitmapMatrix;

	/**
	 * Both are 0 from the constructor but still enter every cell position formula, together with
	 * paddingTop and offsetX/offsetY.
	 */
	private final int paddingLeft;
	private final int paddingRight;

	/**
	 * 添加的顶部间距；
	 */
	private int paddingTop;

	/**
	 * 添加的底部间距；
	 */
	protected int paddingBottom;

	// 绘图所用画笔
	private final Paint bitmapPaint;
	/**
	 * Stroke paint with a dotted PathDashPathEffect; draws the cached pattern and, outside Wrong
	 * mode, the arrow bitmaps.
	 */
	private final Paint dashPaint;
	private final Paint pathPaint;
	private final Paint errorPathPaint;

	/**
	 * 遇到错误时视图渐变效果的步数；
	 * <p>默认值为15；
	 * 
	 */
	private int fadeSteps = 15;
	/**
	 * Counts down from fadeSteps in Wrong mode; each onDraw lowers it by one and posts another
	 * frame 30 ms later until it reaches 0 or fadeDisabled is set.
	 */
	private int fadeCounter = 0;

	/**
	 * Resource ids used when the styled attributes give no color; applyAttributes resolves them to
	 * colors once at construction, so changing them later has no effect on the paints.
	 */
	protected int dashColor = R.color.ar; // 虚线颜色
	protected int pathColor = R.color.hu; // 正常指示路径颜色
	protected int errorColor = R.color.av; // 错误指示路径颜色

	// 正常时背景
	protected int btnDefaultDrawable = R.drawable.l9;
	// 选中时背景
	protected int btnPressedDrawable = R.drawable.l9;
	// 错误时背景
	protected int btnIncorrectDrawable = R.drawable.qm;

	// 正常时圆圈背景
	protected int circleDefaultDrawable = R.drawable.lb;
	// 选中时圆圈背景
	protected int circlePressedDrawable = R.drawable.lb;
	// 错误时圆圈背景
	protected int circleIncorrectDrawable = R.drawable.lb;

	/**
	 * Layout size of each cell bitmap, set to 70 dp by updateBitmapSize when any bitmap resolves.
	 * It is also the arrow box size, the measuring unit (3 × bitmapWidth) and the reference for
	 * scaling images down into small cells.
	 */
	private int bitmapWidth; // 用于绘制按钮框
	private int bitmapHeight;

	private Bitmap btnDefaultBitmap;
	private Bitmap btnPressedBitmap;
	private Bitmap btnIncorrectBitmap;

	private Bitmap circleDefaultBitmap;
	private Bitmap circlePressedBitmap;
	private Bitmap circleIncorrectBitmap;

	/**
	 * Drawn by drawArrow for each pair of consecutive selected cells, rotated to the direction of
	 * that step.
	 */
	private Bitmap arrowBitmap;
	private Bitmap arrowBitmapAlt;

	private int padLeft = 0;
	private int padRight = 0;

	/**
	 * 圆点在单元格里的位置
	 */
	private float centerRatioX = 0.5f;
	/**
	 * Like centerRatioX, the fraction of the cell where its dot sits; 0.5 puts the dot mid-cell
	 * for getCellX, getCellY and getRowAt's hit band.
	 */
	private float centerRatioY = 0.5f;

	/**
	 * Centering shift set by onSizeChanged when the cells are forced square; it is added to every
	 * cell position and to the grid origin in onDraw.
	 */
	private float offsetX = 0;
	private float offsetY = 0;

	private boolean animationStarted = false; // 动画是否已开始
	/**
	 * When true, the replay loops: checkAnimationTimeout moves animationStartTime forward by whole
	 * cycles instead of letting finishAnimation switch back to Correct.
	 */
	private boolean animationRepeat = true; // 动画是否循环播放
	/**
	 * Stops the Wrong-mode countdown in onDraw, so the path and bitmaps keep their current
	 * opacity.
	 */
	private boolean fadeDisabled = false;

	/**
	 * 动画中绘制每一段所花费的时间（毫秒）；
	 */
	private int animationStepDuration = 700;
	/**
	 * Base time for Animate mode, taken from SystemClock.elapsedRealtime; onDraw works out the
	 * position within one cycle of (cells + 1) × animationStepDuration.
	 */
	private long animationStartTime; // 动画开始时间（毫秒）
	/**
	 * Shared by every loadBitmap call; the static block applies the project defaults and, from
	 * Honeycomb on, asks for mutable bitmaps.
	 */
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		BitmapUtils.applyDefaults(decodeOptions);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			decodeOptions.inMutable = true;
	}

	/**
	 * onDraw copies patterns of four or more cells into the cache only while this is 1;
	 * setPasswordMode changes it.
	 */
	private int passwordMode = 1;

	/**
	 * 屏幕短边与长边的尺寸
	 */
	private int minSize = 0;
	/**
	 * Short and long screen sides from applyAttributes; onMeasure caps mode 0 at the short side,
	 * and onSizeChanged ignores sizes larger than the screen in the current orientation.
	 */
	private int maxSize = 0;

	/**
	 * Random picks indexed [row][column], each below the sum of the theme frames' frameIndex
	 * weights, drawn again on every reset when the theme is animated; null when the weights add up
	 * to 0.
	 */
	private int[][] randomIndexes;

	/**
	 * Keys for resolveBitmap. drawCellBitmap uses the Frame2, Left and Right variants as alternate
	 * frames when the theme draws directional lines. Without a theme, any type outside the
	 * explicit cases of getDefaultBitmap gets the default button bitmap.
	 */
	public enum BitmapType {
		CircleDefault/* 圆圈默认 */, 
		CirclePressed/* 圆圈按下 */, 
		CircleIncorrect/* 圆圈错误 */,

		BtnDefault/* 按钮默认 */,
		BtnPressed/* 按钮按下 */, 
		BtnIncorrect/* 按钮错误 */, 
		BtnPressedFrame2, 
		BtnPressedLeft, 
		BtnPressedLeftFrame2, 
		BtnPressedRight, 
		BtnPressedRightFrame2;
	}

	/**
	 * 选中单元格过渡时方向
	 */
	private enum StrokeDirection {
		TO_LEFT, TO_RIGHT, TOP_DOWN;
	}

	/**
	 * 
	 * <p>Callbacks for pattern input events.
	 */
	public interface OnPatternListener {

		/**
		 * 
		 * <p>Called when the user has begun a pattern by selecting the initial cell.
		 */
		void onPatternStart();

		/**
		 * 
		 * <p>Called when a cell has been added to the pattern.
		 * 
		 * @param cells cells selected so far in pattern
		 * 
		 */
		public void onPatternCellAdded(List<Cell> cells);

		/**
		 * 
		 * <p>Called when the user has completed selecting a pattern.
		 * 
		 * @param cells The cells of the pattern.
		 */
		public void onPatternDetected(List<Cell> cells);

		/**
		 * 
		 * <p>Called when the pattern has been cleared.
		 */
		public void onPatternCleared();
	}

	/**
	 * Receives replay events in Animate mode: a start when the first cell lights, progress with
	 * the pixel position reached, and an end when a cycle finishes.
	 */
	public interface AnimationListener {
		void onAnimationStart();

		void onAnimationProgress(int x, int y);

		void onAnimationEnd();
	}

	/**
	 * 
	 * 用于记录选中点点位置
	 * <p>A cell represents one point of the 3x3 pattern with row and column.
	 */
	public static class Cell implements Parcelable {
		/**
		 * Pooled cells are shared by every caller of obtain, so these fields must not change on a
		 * pooled instance; readFromParcel writes them only on the new Cell made by CREATOR.
		 */
		int row;
		int column;

		/**
		 * One shared Cell per grid position, so obtain returns the same instance for equal
		 * coordinates; parceled cells are separate objects, which is why equals compares
		 * coordinates.
		 */
		static Cell[][] cellPool =
				//设置3*3的点阵
				new Cell[MATRIX_WIDTH][MATRIX_HEIGHT];

		// initialize cache of commonly used cells
		static {
			for (int i = 0; i < MATRIX_WIDTH; i++) {
				for (int j = 0; j < MATRIX_HEIGHT; j++) {
					cellPool[i][j] = new Cell(i, j);
				}
			}
		}

		private Cell(int row, int column) {
			checkRange(row, column);
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * 
		 * <p>@param row The row of the cell.
		 * @param column The column of the cell.
		 */
		public static synchronized Cell obtain(int row, int column) {
			// Throws IllegalArgumentException for a row or column outside 0–2 before indexing the
			// pool.
			checkRange(row, column);
			return cellPool[row][column];
		}

		/**
		 * Both checks compare against MATRIX_WIDTH; for example obtain(1, 3) passes the row check
		 * and fails the column check with "column must be in range 0-2".
		 */
		private static void checkRange(int row, int column) {
			if (row < 0 || row > MATRIX_WIDTH - 1) {
				throw new IllegalArgumentException("row must be in range 0-"
						+ (MATRIX_WIDTH - 1));
			}
			if (column < 0 || column > MATRIX_WIDTH - 1) {
				throw new IllegalArgumentException("column must be in range 0-"
						+ (MATRIX_WIDTH - 1));
			}
		}

		@Override
		public String toString() {
			return "(ROW=" + getRow() + ",COL=" + getColumn() + ")";
		}

		/**
		 * A parceled copy equals its pooled counterpart because coordinates are compared; a
		 * non-Cell argument falls back to identity.
		 */
		@Override
		public boolean equals(Object object) {
			if (object instanceof Cell) {
				return getColumn() == ((Cell) object).getColumn()
						&& getRow() == ((Cell) object).getRow();
			}
			return super.equals(object);
		}

		/**
		 * 
		 * <p>Parcelable part
		 */
		public final static Parcelable.Creator<Cell> CREATOR =
				new Parcelable.Creator<Cell>() {

			@Override
			public Cell createFromParcel(Parcel source) {
				return new Cell(source);
			}

			@Override
			public Cell[] newArray(int size) {
				return new Cell[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Column is written before row, and readFromParcel reads in that same order; the two
			// must stay in step.
			dest.writeInt(getColumn());
			dest.writeInt(getRow());
		}

		public void readFromParcel(Parcel in) {
			column = in.readInt();
			row = in.readInt();
		}

		private Cell(Parcel in) {
			readFromParcel(in);
		}
	}

	public LockPatternView(Context context) {
		// Chains with null attributes, so applyAttributes skips the attribute dump but still reads
		// styled defaults and loads the bitmaps.
		this(context, null);
	}

	public void setBitmapBtnDefault(int imgResId) {
		// Replaces the default bitmap used when no theme is set; it neither invalidates nor
		// changes bitmapWidth, so the new image shows at the next redraw, scaled into the existing
		// box.
		btnDefaultBitmap = loadBitmap(imgResId);
	}

	@Override
	protected int getSuggestedMinimumWidth() {
		// Three bitmap widths, one per column; the height override returns the same value.
		return 3 * this.bitmapWidth;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		return 3 * this.bitmapWidth;
	}

	//算出宽度值
	private int measureWidth(int measureSpec) {
		// Mode 3 takes at least the spec size. Other modes take 82% of the spec, clamped between 3
		// and 4.5 bitmap widths: with bitmapWidth 210 and spec 1080, bounded is 630, 0.82 × 1080 =
		// 885, the cap is 945, and the result is 885.
		int specSize = View.MeasureSpec.getSize(measureSpec);

		// 获取3倍的bitmap对应的宽度
		int bounded = 3 * bitmapWidth;

		int result = 0;
		switch (sizeMode) {
			case 3: {
				result = Math.max(specSize, bounded);
				break;
			}
			default: {
				result = Math.min(Math.max((int) (specSize * (0.82)), bounded),
						(int) (1.5 * bounded));
				break;
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {

		// Same rule as measureWidth, applied to the spec passed in.
		int specSize = View.MeasureSpec.getSize(measureSpec);

		int bounded = 3 * bitmapWidth;

		int result = 0;
		switch (sizeMode) {
			case 3: {
				result = Math.max(specSize, bounded);
				break;
			}
			default: {
				result = Math.min(Math.max((int) (specSize * (0.82)), bounded),
						(int) (1.5 * bounded));
				break;
			}
		}
		return result;
	}

	private int measureSize(int measureSpec, int defSize) {
		int result = defSize;

		int specSize = MeasureSpec.getSize(measureSpec);
		// UNSPECIFIED keeps the default and AT_MOST takes the smaller of spec and default. EXACTLY,
		// or any other mode, uses the spec size.
		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.UNSPECIFIED:
				result = defSize;
				break;
			case MeasureSpec.AT_MOST:
				result = Math.min(specSize, defSize);
				break;
			case MeasureSpec.EXACTLY:
			default:
				result = specSize;
				break;
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// These are preferred sizes; measureSize then reconciles each one with its own spec's
		// mode.
		final int width = measureWidth(widthMeasureSpec);
		final int height = measureHeight(widthMeasureSpec);
		int viewWidth = measureSize(widthMeasureSpec, width);
		int viewHeight = measureSize(heightMeasureSpec, height);

		switch (sizeMode) {
			case 0: {
				// Mode 0 squares the grid on the smaller side and keeps half the leftover height,
				// split into paddingTop and paddingBottom. With 885 × 885 preferred sizes and an
				// exact 1500 px height: extraHeight = 615 / 2 = 307, the view is 885 × 1192 and
				// each padding is 153.
				int boundedWidth = Math.min(width, viewWidth);
				int boundedHeight = Math.min(height, viewHeight);
				// 多出的高度平分到上下间距中
				int extraHeight = 0;
				if (boundedHeight < viewHeight) {
					extraHeight = (viewHeight - boundedHeight) / 2;
				}
				viewWidth = Math.min(boundedWidth, boundedHeight);
				viewHeight = viewWidth + extraHeight;
				paddingTop = extraHeight / 2;
				paddingBottom = paddingTop;
				// Falls back to a square of the shorter screen side when the width exceeds that
				// side or the height exceeds the longer one.
				if (viewWidth > minSize || viewHeight > maxSize) {
					viewWidth = minSize < maxSize ? minSize : maxSize;
					viewHeight = viewWidth;
				}
				break;
			}
			case 1:
				// Mode 1 squares the grid by cutting the height down to the width; mode 2 cuts the
				// width down to the height instead.
				viewHeight = Math.min(viewWidth, viewHeight);
				break;
			case 2:
				viewWidth = Math.min(viewWidth, viewHeight);
				break;
			case 3: {
				// Mode 3 hands sizing to PatternCodec, passing paddingBottom, and adds
				// paddingBottom onto the width for the height.
				viewWidth = PatternCodec.minBounded(viewWidth, viewHeight,
						paddingBottom);
				viewHeight = PatternCodec.sum(viewWidth, paddingBottom);
				break;
			}
			default:
				break;
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * Hit-tests (x, y). When a new cell is hit after an earlier one, it also adds the cell skipped
	 * over between them, so a swipe from (0,0) to (0,2) records (0,1) as well. Returns the hit
	 * cell, or null when nothing new is hit.
	 */
	private Cell selectCellAt(float x, float y) {
		Cell currentCell = findCellAt(x, y);

		Cell drawCell = null;
		if (currentCell != null) {
			ArrayList<Cell> patten = selectedCells;

			if (!patten.isEmpty()) {
				Cell lastCell = patten.get(patten.size() - 1);
				int rowOffset = currentCell.row - lastCell.row;
				int columnOffset = currentCell.column - lastCell.column;

				int fillInRow = lastCell.row;
				int fillInColumn = lastCell.column;

				// A two-row jump fills the middle row unless the column moves by exactly one, as
				// in a knight-like step with no cell in between. When neither rule applies,
				// drawCell is lastCell itself, which the selectedGrid check below skips.
				if (Math.abs(rowOffset) == 2 && Math.abs(columnOffset) != 1) {
					fillInRow = lastCell.row
							+ ((rowOffset > 0) ? 1 : -1);
				}

				if (Math.abs(columnOffset) == 2 && Math.abs(rowOffset) != 1) {
					fillInColumn = lastCell.column
							+ ((columnOffset > 0) ? 1 : -1);
				}
				drawCell = Cell.obtain(fillInRow, fillInColumn);
			}

			// The skipped cell goes in first so the list stays in stroke order; each addCell call
			// notifies the listener.
			if (drawCell != null && !selectedGrid[drawCell.row][drawCell.column]) {
				addCell(drawCell);
			}
			addCell(currentCell);
			// The flags make the feedback fire even when the view's or the system's haptic setting
			// is off.
			if (tactileFeedbackEnabled) {
				performHapticFeedback(
						HapticFeedbackConstants.VIRTUAL_KEY,
						HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
								| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
			}
			return currentCell;
		}
		return drawCell;
	}

	private void addCell(Cell cell) {
		selectedGrid[cell.getRow()][cell.getColumn()] = true; //标记选中点的状态为true
		selectedCells.add(cell); //记录该点点加入路径集合中
		notifyCellAdded();
	}

	// helper method to find which cell a point maps to
	private Cell findCellAt(float x, float y) {
		// Returns null for points outside every hit band and for cells already selected; this is
		// what keeps revisits out of the pattern.
		int row = getRowAt(y);
		if (row >= 0) {
			int column = getColumnAt(x);
			if (column >= 0 && !selectedGrid[row][column]) {
				return Cell.obtain(row, column);
			}
		}
		return null;
	}

	/**
	 * 
	 * <p>Set the display mode of the current pattern.  This can be useful, for
	 * instance, after detecting a pattern to tell this view whether change the
	 * in progress result to correct or wrong.
	 * 
	 * @param displayMode The display mode.
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		// Wrong restarts the fade at full opacity.
		if (displayMode == DisplayMode.Wrong) {
			fadeCounter = fadeSteps;
		}
		// Animate needs a pattern. It starts the clock, parks the trailing point on the first cell
		// and clears the grid so that onDraw can mark cells again as the replay reaches them; the
		// cells themselves stay in selectedCells.
		if (displayMode == DisplayMode.Animate) {
			if (selectedCells.size() == 0) {
				throw new IllegalStateException("you must have a pattern to "
						+ "animate if you want to set the display mode to animate");
			}
			animationStartTime = SystemClock.elapsedRealtime();
			final Cell first = selectedCells.get(0);
			lastX = getCellX(first.getColumn());
			lastY = getCellY(first.getRow());
			clearSelection();
		}
		invalidate();
	}

	public DisplayMode getDisplayMode() {
		return displayMode;
	}

	public List<Cell> getPattern() {
		// Shallow copy: changing the returned list leaves the view alone, but its elements are the
		// same Cell objects.
		return (List<Cell>) selectedCells.clone();
	}

	private void notifyCellAdded() {
		if (patternListener != null) {
			// Passes the live list rather than a copy, so a listener that keeps it will see later
			// changes.
			patternListener.onPatternCellAdded(selectedCells);
		}
	}

	private void notifyPatternStarted() {
		if (patternListener != null) {
			patternListener.onPatternStart();
		}
	}

	private void notifyPatternDetected() {
		if (patternListener != null) {
			patternListener.onPatternDetected(selectedCells);
		}
	}

	private void notifyPatternCleared() {
		if (patternListener != null) {
			patternListener.onPatternCleared();
		}
	}

	/**
	 * 对Pattern进行重置操作；
	 */
	public void clearPattern() {
		// Same reset as at touch-down, but no listener callback is made.
		reset();
	}

	/**
	 * 在绘制手势前对图案进行一次重置；这里在处理{@link MotionEvent#ACTION_DOWN} 事件时会被调用；
	 */
	private void reset() {
		// Clears animation state, selection and mode, and draws new random frame picks;
		// patternInProgress and the cached pattern are left as they are.
		animationStarted = false;
		selectedCells.clear();
		clearSelection();
		displayMode = DisplayMode.Correct;
		randomizeIndexes();
		invalidate();
	}

	private void clearGrid(boolean[][] grid) {
		for (int i = 0; i < MATRIX_WIDTH; i++) {
			for (int j = 0; j < MATRIX_HEIGHT; j++) {
				grid[i][j] = false;
			}
		}
	}

	private void clearSelection() {
		for (int i = 0; i < MATRIX_WIDTH; i++) {
			for (int j = 0; j < MATRIX_HEIGHT; j++) {
				selectedGrid[i][j] = false;
			}
		}
	}

	/**
	 * Enable input detection.
	 */
	public void enableInput() {
		inputEnabled = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// Ignores sizes larger than the screen in the current orientation once both screen sides
		// are known. On a 1080 × 1920 portrait screen, a 900 × 2000 call is skipped because 2000 >
		// 1920, and the previous cell sizes are kept.
		if (minSize != 0
				&& maxSize != 0
				&& ((w > h && (w > maxSize || h > minSize)) || (w <= h && (w > minSize || h > maxSize)))) {
			return;
		}

		if (w == 0 || h == 0) {
			return;
		}

		// Cells split the padded area into thirds: 900 × 1100 with paddingTop and paddingBottom of
		// 100 gives 300 × 300 px cells.
		final int width = (w - paddingLeft - paddingRight);
		cellWidth = width / 3f;

		final int height = (h - paddingTop - paddingBottom);
		cellHeight = height / 3f;

		// Only when a cell is smaller than the bitmap and the view isn't square are the cells
		// forced square, with the grid centered along the longer axis. Width 600, height 450 and
		// bitmap 210 give cells of 200 × 150, then offsetX = 75 and both sides 150.
		if (cellWidth < bitmapWidth || cellHeight < bitmapHeight) {
			if (w != h) {
				final int value = Math.abs(width - height);

				//对九宫格布局在某些分辨率下不是正方形的问题进行调整，偏移
				offsetX = width > height ? value / 2f : 0f;
				offsetY = height > width ? value / 2f : 0f;

				cellWidth = cellHeight = Math.min(cellWidth, cellHeight);
			}

		}
	}

	public float getSquareWidth() {
		return cellWidth;
	}

	public float getBitmapWidth() {
		return bitmapWidth;
	}

	public float getBitmapHeight() {
		return bitmapHeight;
	}

	/**
	 * 
	 * <p>@param event The motion event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// With input disabled, or the view disabled, every event is reported as unhandled. Actions
		// other than down, move, up and cancel, including multi-touch pointer actions, are also
		// unhandled.
		if (inputEnabled && isEnabled()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					handleDown(event);
					break;
				case MotionEvent.ACTION_MOVE:
					handleMove(event);
					break;
				case MotionEvent.ACTION_UP:
					handleUp(event);
					break;
				case MotionEvent.ACTION_CANCEL:
					patternInProgress = false;
					reset();
					notifyPatternCleared();
					break;
				default:
					result = false;
					break;
			}
		} else {
			result = false;
		}

		return result;
	}

	private void handleMove(MotionEvent event) {
		Cell cell = null;
		boolean invalidate = false;

		// 需要设置的线宽
		final float innerCircleWidth = cellWidth * strokeWidthRatio;

		// 重绘区域向外扩展半个线宽
		final float value = innerCircleWidth * 0.5f;

		// 直接获取历史绘制事件
		int historySize = event.getHistorySize();

		// Walks the batched historical samples and then the current point, so a fast swipe can't
		// skip a cell that lies between two delivered events.
		dirtyRect.setEmpty();
		for (int i = 0; i < historySize + 1; i++) {

			float historicalX = i < historySize ? event.getHistoricalX(i)
					: event.getX();
			float historicalY = i < historySize ? event.getHistoricalY(i)
					: event.getY();

			cell = selectCellAt(historicalX, historicalY);

			int sizePattern = selectedCells.size();

			// 选中第一个点时开始手势
			if (cell != null && sizePattern == 1) {
				// A gesture that began off the grid starts here, when a move hits its first cell.
				patternInProgress = true;
				notifyPatternStarted();
			}

			float xOffset = Math.abs(historicalX - lastX);
			float yOffset = Math.abs(historicalY - lastY);
			if (xOffset >= 0 || yOffset >= 0) {
				invalidate = true;
			}

			// The dirty area covers the segment from the last selected cell to the sample, widened
			// by half the stroke, plus the whole newly hit cell so that its bitmap is redrawn.
			if (patternInProgress && sizePattern > 0) {
				final ArrayList<Cell> pattern = selectedCells;

				// 上一个选中的点
				final Cell lastCell = pattern.get(sizePattern - 1);

				//获取该点点 x位置对应的坐标
				float lastCellCenterX = getCellX(lastCell.getColumn());
				//获取上一点击 y位置对应的坐标
				float lastCellCenterY = getCellY(lastCell.getRow());

				float left = Math.min(lastCellCenterX, historicalX)
						- value;
				float right = Math.max(lastCellCenterX, historicalX)
						+ value;
				float top = Math.min(lastCellCenterY, historicalY)
						- value;
				float bottom = Math.max(lastCellCenterY, historicalY)
						+ value;

				if (cell != null) {
					final float width = cellWidth * 0.5f;
					final float height = cellHeight * 0.5f;
					final float centerX = getCellX(cell.getColumn());
					final float centerY = getCellY(cell.getRow());

					left = Math.min(centerX - width, left);
					right = Math.max(centerX + width, right);
					top = Math.min(centerY - height, top);
					bottom = Math.max(centerY + height, bottom);
				}

				dirtyRect.union(Math.round(left), Math.round(top),
						Math.round(right), Math.round(bottom));
			}

		}

		lastX = event.getX();
		lastY = event.getY();

		// The previous area is included so the old trailing line is erased; afterwards
		// invalidateRect keeps only this move's area for the next move.
		if (invalidate == true) {
			invalidateRect.union(dirtyRect);
			invalidate(invalidateRect);

			invalidateRect.set(dirtyRect);
		}
	}

	private void handleUp(MotionEvent event) {

		final ArrayList<Cell> pattern = selectedCells;

		// Lifting without any selected cell makes no callback; otherwise the pattern is reported
		// and the redraw drops the trailing segment.
		if (!pattern.isEmpty()) {
			patternInProgress = false;
			notifyPatternDetected();
			invalidate();
		}
	}

	private void handleDown(MotionEvent event) {
		// Every gesture starts from an empty pattern and Correct mode.
		reset();
		float currentX = event.getX();
		float currentY = event.getY();
		Cell cell = selectCellAt(currentX, currentY);
		// 如果当前按下点启动了某个按钮，则进入校验状态，否则复位状态
		if (cell != null) {
			patternInProgress = true;
			displayMode = DisplayMode.Correct;
			notifyPatternStarted();
		} else {
			patternInProgress = false;
			notifyPatternCleared();
		}

		// Redraws only the pressed cell's square.
		if (cell != null) {
			final float startX = getCellX(cell.getColumn());
			final float startY = getCellY(cell.getRow());

			final float widthOffset = cellWidth / 2f;
			final float heightOffset = cellHeight / 2f;

			invalidate((int) (startX - widthOffset),
					(int) (startY - heightOffset),
					(int) (startX + widthOffset),
					(int) (startY + heightOffset));
		}
		lastX = currentX;
		lastY = currentY;
	}

	/**
	 * 获取某个单元格的真实X坐标，相对于绘图视图的的左边距；
	 * 
	 * @param column
	 */
	private float getCellX(int column) {
		// Column 2 with cellWidth 300 and no padding or offset gives 600 + 150 = 750 px.
		return paddingLeft + offsetX + column * cellWidth + cellWidth
				* centerRatioX;
	}

	/**
	 * 获取某个单元格的真实Y坐标，相对于绘图视图的顶边距；
	 * 
	 * @param row
	 * @see #getCellX(int)
	 */
	private float getCellY(int row) {
		return paddingTop + offsetY + row * cellHeight + cellHeight
				* centerRatioY;

	}

	// 根据点击的位置获取当前选中的是第几行，使用浮点数运算提高精度；
	private int getRowAt(float y) {

		final float squareHeight = cellHeight;
		final float hitSize = squareHeight * hitAreaRatio;

		// Each row's hit band is hitAreaRatio of the cell height, centered on the row's dot. With
		// cellHeight 300 and paddingTop 100, hitSize is 180 and the bands start at 160, 460 and
		// 760; points in the gaps return -1.
		final float offset = paddingTop + offsetY + cellHeight * centerRatioY - hitSize / 2;

		for (int i = 0; i < MATRIX_HEIGHT; i++) {

			float hitTop = offset + squareHeight * i;
			if (y >= hitTop && y <= hitTop + hitSize) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 根据点击的位置获取当前选中的是第几列；
	 * 
	 * @param x
	 * @see #getRowAt(float)
	 */
	private int getColumnAt(float x) {
		final float squareWidth = cellWidth;
		final float hitSize = squareWidth * hitAreaRatio;

		// Bands are centered in each column and shifted by offsetX: with cellWidth 300 they are
		// 60–240, 360–540 and 660–840.
		final float offset = 0 + offsetX
				+ (squareWidth - hitSize) / 2;

		for (int i = 0; i < MATRIX_WIDTH; i++) {

			final float hitLeft = offset + squareWidth * i;
			if (x >= hitLeft && x <= hitLeft + hitSize) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 
	 * <p>@param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// checkAnimationTimeout may move animationStartTime forward, but always by whole cycles,
		// so the modulo of this elapsed value below is unaffected.
		final int elapsed = (int) (SystemClock.elapsedRealtime() - animationStartTime);

		checkAnimationTimeout(elapsed);

		final ArrayList<Cell> pattern = this.selectedCells;
		final int patternSize = pattern.size();
		final boolean drawLookingPattern = (displayMode == DisplayMode.Animate);

		final boolean[][] selectedGrid = this.selectedGrid;
		if (drawLookingPattern) {
			// Each step lights one more cell, plus one final step with the whole pattern lit. With
			// 3 cells at 700 ms the cycle is 2800 ms; at 1900 ms, numCircles is 2 and the trailing
			// point is 500/700 of the way from the second cell to the third.
			final int oneCycle = (patternSize + 1) * animationStepDuration;
			final int spotInCycle = elapsed % oneCycle;
			final int numCircles = spotInCycle / animationStepDuration;

			// The grid is rebuilt from scratch each frame so that it holds only the cells reached
			// so far.
			clearSelection();
			for (int i = 0; i < numCircles; i++) {
				final Cell cell = pattern.get(i);
				selectedGrid[cell.row][cell.column] = true;
			}

			checkAnimationStarted(numCircles);

			final boolean needToUpdateInProgressPoint = numCircles > 0
					&& numCircles < patternSize;

			if (needToUpdateInProgressPoint) {
				final float percentageOfNextCircle =
						((float) (spotInCycle % animationStepDuration))
								/ animationStepDuration;

				final Cell currentCell = pattern.get(numCircles - 1);
				final float centerX = getCellX(currentCell.column);
				final float centerY = getCellY(currentCell.row);

				final Cell nextCell = pattern.get(numCircles);
				final float dx = percentageOfNextCircle
						* (getCellX(nextCell.column) - centerX);
				final float dy = percentageOfNextCircle
						* (getCellY(nextCell.row) - centerY);
				lastX = centerX + dx;
				lastY = centerY + dy;

				notifyAnimationProgress((int) lastX, (int) lastY);
			}

			// Keeps requesting frames while the first cycle runs, and indefinitely when the replay
			// repeats.
			if (elapsed <= oneCycle || animationRepeat) {
				invalidate();
			}

		}

		final float squareWidth = cellWidth;
		final float squareHeight = cellHeight;

		//该手势解锁路径的宽度
		final float strPathWidth = squareWidth * strokeWidthRatio;
		// The cached dotted path uses the full stroke width; the live and error paths use a
		// quarter of it.
		dashPaint.setStrokeWidth(strPathWidth);
		pathPaint.setStrokeWidth(strPathWidth / 4);
		errorPathPaint.setStrokeWidth(strPathWidth / 4);

		Path currentPath = drawPath;
		currentPath.rewind();

		// 记录原先的位图过滤状态，绘制结束后恢复；
		final boolean filterBitmapWasSet = (bitmapPaint.getFlags() & Paint.FILTER_BITMAP_FLAG) != 0;
		bitmapPaint.setFilterBitmap(true); // 绘制图像时防止图像被拉伸而失真

		// 网格绘制的起始位置
		final int topY = paddingTop + (int) offsetY;
		final int leftX = paddingLeft + (int) offsetX;
		float curX = 0f;
		float curY = 0f;

		for (int i = 0; i < MATRIX_HEIGHT; i++) {
			curY = topY + i * squareHeight;
			for (int j = 0; j < MATRIX_WIDTH; j++) {
				curX = leftX + j * squareWidth;

			}
		}

		// Stealth mode draws no lines; only the cell bitmaps are drawn, plus arrows if arrow mode
		// is on.
		if (!inStealthMode) {

			boolean anyCircles = false;
			//这里只选择出每一个有效点
			//根据每个有效点之间的路径画出路径线
			for (int i = 0; i < patternSize; i++) {
				Cell cell = pattern.get(i);

				// Stops at the first unmarked cell, which in Animate mode limits the path to the
				// cells reached so far.
				if (!selectedGrid[cell.row][cell.column]) {
					break;
				}
				anyCircles = true;

				final float centerX = getCellX(cell.column);
				final float centerY = getCellY(cell.row);
				if (i == 0) {
					currentPath.moveTo(centerX, centerY);
				} else {
					currentPath.lineTo(centerX, centerY);
				}
			}

			// 手势不少于4个点且密码模式为1时，将当前路径存入缓存。
			if (patternSize >= 4 && 1 == passwordMode) {
				// This runs on every frame, so the cache follows the live pattern for as long as
				// it has four or more cells.
				cachedPath.set(currentPath);
				cachedCells.clear();
				cachedCells.addAll(pattern);
				copyGridToCache(selectedGrid);
			}

			// Add a pointer if pattern is not empty and move operation is taking place
			if ((patternInProgress || displayMode == DisplayMode.Animate)
					&& anyCircles && patternSize > 0) {
				// Trailing segment to the finger, or to the replay's interpolated point.
				currentPath.lineTo(lastX, lastY);
			}

			// 绘制缓存的手势，在绘制轨迹之前绘制，确保新的轨迹显示在图案的最上层；
			if (cachedPathVisible) {
				canvas.drawPath(cachedPath, dashPaint);

				drawPathSegments(canvas, cachedCells.size(), cachedCells,
						cachedGrid, leftX, topY, squareWidth,
						squareHeight, true);
			}
			// 错误时使用错误路径画笔绘制，否则使用正常路径画笔
			if (displayMode == DisplayMode.Wrong) {
				// Fades from paintAlpha to 0. With fadeSteps 15 and fadeCounter 5: 102 − 10 × 102
				// / 15 = 102 − 68 = 34.
				final int opacity = paintAlpha - (fadeSteps - fadeCounter)
						* paintAlpha / fadeSteps;
				errorPathPaint.setAlpha(opacity);
				canvas.drawPath(currentPath, errorPathPaint);
			} else {
				canvas.drawPath(currentPath, pathPaint);
			}
		}
		// 绘制箭头
		if (inArrowMode) {
			// Arrows are drawn before the cell bitmaps, which are painted over them.
			drawPathSegments(canvas, patternSize, pattern, selectedGrid,
					leftX, topY, squareWidth, squareHeight, false);
		}

		for (int i = 0; i < MATRIX_HEIGHT; i++) {
			float y = topY + i * squareHeight;
			for (int j = 0; j < MATRIX_WIDTH; j++) {
				float x = leftX + j * squareWidth;

				// 绘制按钮
				if (selectedGrid[i][j]) {
					// The frame counter advances only on frames where the cell is selected.
					cellFrameCounts[i][j]++;
				}

				drawCellBitmap(canvas, (int) x, (int) y, selectedGrid[i][j], cellFrameCounts[i][j], i, j);

			}
		}

		bitmapPaint.setFilterBitmap(filterBitmapWasSet);

		// The fade takes one step per redraw, about every 30 ms, so 15 steps last roughly 450 ms.
		if (displayMode == DisplayMode.Wrong) {
			if (fadeCounter > 0 && !fadeDisabled) {
				fadeCounter--;
				postInvalidateDelayed(30);
			}
		}

	}

	private void copyGridToCache(boolean[][] selectedGrid) {
		for (int i = 0; i < MATRIX_WIDTH; i++) {
			for (int j = 0; j < MATRIX_HEIGHT; j++) {
				cachedGrid[i][j] = selectedGrid[i][j];
			}
		}
	}

	/**
	 * Leaves cachedPathVisible alone and does not redraw; the empty cache shows at the next
	 * onDraw, and the next qualifying pattern fills it again.
	 */
	public void clearCache() {
		cachedCells.clear();
		cachedPath.rewind();
		clearGrid(cachedGrid);
	}

	/**
	 * Draws one arrow for each pair of consecutive cells whose second cell is marked in the given
	 * grid, placed at the first cell's top-left corner. For the live pattern it stops at the first
	 * unmarked cell; for the cache it skips such pairs and goes on.
	 */
	private void drawPathSegments(Canvas canvas, int patternSize,
			ArrayList<Cell> selectedCells, boolean selectedGrid[][],
			int leftOffset, int topOffset, float squareWidth,
			float squareHeight, boolean drawingCache) {

		if (selectedCells != null && selectedCells.size() > 0) {
			for (int i = 0; i < patternSize - 1; i++) {
				final Cell cell = selectedCells.get(i);
				final Cell nextCell = selectedCells.get(i + 1);

				// 绘制缓存时跳过未选中的点，否则停止绘制
				if (!selectedGrid[nextCell.row][nextCell.column]) {
					if (!drawingCache) {
						return;
					}
					continue;
				}

				final float startX = leftOffset
						+ cell.column * squareWidth;
				final float startY = topOffset + cell.row
						* squareHeight;

				{
					drawArrow(canvas, startX, startY, cell, nextCell);
				}

			}
		}
	}

	public void setCachedPathVisible(boolean visible) {
		cachedPathVisible = visible;
	}

	public void setPasswordMode(int newMode) {
		passwordMode = newMode;
	}

	/**
	 * Draws nothing in Wrong mode. The bitmap is rotated by atan2(row change, column change) +
	 * 90°, so a step one column right gives 90° and one row down gives 180°; it is scaled down
	 * only when the cell is smaller than bitmapWidth.
	 */
	private void drawArrow(Canvas canvas, float leftX, float topY, Cell start,
			Cell end) {
		if (displayMode != DisplayMode.Wrong) {
			final int endRow = end.getRow();
			final int startRow = start.getRow();
			final int endColumn = end.getColumn();
			final int startColumn = start.getColumn();

			final int width = this.bitmapWidth;
			final int height = this.bitmapHeight;

			// 使箭头在单元格中居中显示
			int offsetArrowX2 = ((int) cellWidth - width) / 2;
			int offsetArrowY2 = ((int) cellHeight - height) / 2;

			Bitmap arrow = arrowBitmap;

			final int arrowBitmapWidth = this.bitmapWidth;
			final int arrowBitmapHeight = this.bitmapHeight;

			float angle = (float) Math.toDegrees((float) Math.atan2(endRow
					- startRow, endColumn - startColumn)) + 90.0f;
			float sx = Math.min(cellWidth / width, 1f);
			float sy = Math.min(cellHeight / height, 1f);

			// The pre-calls apply before this translate, so a point is first shifted by
			// internalDX/DY, rotated about the box center, scaled about that same center, and
			// finally moved to the centered spot in the cell.
			arrowMatrix.setTranslate(
					offsetArrowX2 + leftX,
					offsetArrowY2 + topY);

			arrowMatrix.preTranslate(this.bitmapWidth / 2,
					this.bitmapHeight / 2);
			arrowMatrix.preScale(sx, sy);
			arrowMatrix.preTranslate(-this.bitmapWidth / 2,
					-this.bitmapHeight / 2);
			arrowMatrix.preRotate(angle, arrowBitmapWidth / 2f,
					arrowBitmapHeight / 2f);

			// Centers an arrow narrower than bitmapWidth horizontally and pushes the image down by
			// its own height before the rotation.
			float internalDX = (arrowBitmapWidth - arrow.getWidth()) / 2f;
			float internalDY = arrow.getHeight();

			arrowMatrix.preTranslate(internalDX, internalDY);

			if (displayMode == DisplayMode.Wrong) {
				final int opacity = 255
						- (255 / fadeSteps)
						* (fadeSteps - fadeCounter);
				bitmapPaint.setAlpha(opacity);
				canvas.drawBitmap(arrow, arrowMatrix, bitmapPaint);
				bitmapPaint.setAlpha(255);
			} else {
				// Drawn with dashPaint, so the arrow takes on that paint's alpha.
				canvas.drawBitmap(arrow, arrowMatrix, dashPaint);
				bitmapPaint.setAlpha(255);
			}
		}
	}

	/**
	 * 根据选中点的前后点判断该点的过渡方向
	 */
	private StrokeDirection getStrokeDirection(int row, int column) {
		Cell previousCell = null;
		for (int i = 0; i < selectedCells.size(); i++) {
			Cell currentCell = selectedCells.get(i);
			if (currentCell.row == row && currentCell.column == column) {
				Cell nextCell;
				if (i + 1 < selectedCells.size()) {
					nextCell = selectedCells.get(i + 1);
				} else {
					nextCell = null;
				}
				if (previousCell == null && nextCell == null) {
					return StrokeDirection.TOP_DOWN;
				}
				if (nextCell != null) {
					return column > nextCell.column ? StrokeDirection.TO_LEFT
							: column < nextCell.column ? StrokeDirection.TO_RIGHT : StrokeDirection.TOP_DOWN;
				}
				if (previousCell != null) {
					return column > previousCell.column ? StrokeDirection.TO_RIGHT
							: column < previousCell.column ? StrokeDirection.TO_LEFT : StrokeDirection.TOP_DOWN;
				}
			}
			previousCell = currentCell;
		}
		return StrokeDirection.TOP_DOWN;
	}

	/**
	 * Draw bitmap at special position.
	 * 
	 * <p>@param canvas
	 * @param x
	 * @param y
	 * @param drawCircleBitmap
	 * @param iterator indicate which frame to use if theme is animated.
	 * @param rowIndex row index of the grid
	 * @param columnIndex column index of the grid
	 */
	private void drawCellBitmap(Canvas canvas, int x, int y, boolean drawCircleBitmap, int iterator, int rowIndex, int columnIndex) {
		if (displayMode != DisplayMode.PathOnly || drawCircleBitmap) {
			Bitmap bitmap = null;
			if (!drawCircleBitmap) {
				bitmap = resolveBitmap(BitmapType.BtnDefault);
			} else {
				if ((inStealthMode && displayMode != DisplayMode.Wrong)) {
					bitmap = resolveBitmap(BitmapType.BtnDefault);
				} else {
					// Once input has ended, Correct, Animate and Wrong show their final bitmaps;
					// during input, and in PathOnly or HighLight, the in-progress bitmaps are
					// used.
					if (!patternInProgress && displayMode != DisplayMode.PathOnly && displayMode != DisplayMode.HighLight) {
						if (displayMode == DisplayMode.Wrong) {
							if (theme != null
									&& theme.animationEnabled) {
								//animation
								bitmap = getThemeCellBitmap(LockScreenTheme.ThemeStage.ERROR, rowIndex, columnIndex);
							} else {
								bitmap = resolveBitmap(BitmapType.BtnIncorrect);
							}
						} else if (displayMode == DisplayMode.Correct
								|| displayMode == DisplayMode.Animate) {
							bitmap = resolveBitmap(BitmapType.BtnPressed);
						} else {
							throw new IllegalStateException("unknown display mode "
									+ displayMode);
						}
					} else {
						if (theme != null
								&& theme.animationEnabled) {
							// iterator % 18 from 0 to 9 selects the first stage and 10 to 17 the
							// second. Each animated branch posts another redraw in 30 ms, so these
							// cells keep cycling.
							boolean firstType = iterator % 18 <= 9;
							bitmap = getThemeCellBitmap(firstType ? LockScreenTheme.ThemeStage.FIRST : LockScreenTheme.ThemeStage.SECOND, rowIndex, columnIndex);
							postInvalidateDelayed(30);
						} else if (theme != null && theme.lineEnabled) {
							StrokeDirection direction = getStrokeDirection(rowIndex, columnIndex);
							if (StrokeDirection.TO_LEFT == direction) {
								boolean firstType = iterator % 18 <= 9;
								bitmap = resolveBitmap(firstType ? BitmapType.BtnPressedLeft : BitmapType.BtnPressedLeftFrame2);
							} else if (StrokeDirection.TOP_DOWN == direction) {
								boolean firstType = iterator % 18 <= 9;
								bitmap = resolveBitmap(firstType ? BitmapType.BtnPressed : BitmapType.BtnPressedFrame2);
							} else {
								boolean firstType = iterator % 18 <= 9;
								bitmap = resolveBitmap(firstType ? BitmapType.BtnPressedRight : BitmapType.BtnPressedRightFrame2);
							}
							postInvalidateDelayed(30);
						} else {
							bitmap = resolveBitmap(BitmapType.BtnPressed);
						}
					}
				}
			}

			if (bitmap != null && !bitmap.isRecycled()) {

				final int width = this.bitmapWidth;
				final int height = this.bitmapHeight;

				final float cellWidth = this.cellWidth;
				final float cellHeight = this.cellHeight;

				// Bitmaps shrink to fit the cell but are never enlarged: a 150 px cell with
				// bitmapWidth 210 gives a scale of about 0.71, and a 300 px cell gives 1.
				final float sx = Math.min(cellWidth / this.bitmapWidth, 1f);
				final float sy = Math.min(cellHeight / this.bitmapHeight, 1f);

				// These offsets center the bitmapWidth box in the cell. They are negative when the
				// cell is smaller, but scaling about the box center still lands that center on the
				// cell's center.
				final int offsetX2 = (int) ((cellWidth - width) / 2);
				final int offsetY2 = (int) ((cellHeight - height) / 2);

				final int bitmapWidth = this.bitmapWidth;
				final int bitmapHeight = this.bitmapHeight;

				bitmapMatrix.setTranslate(x + offsetX2, y + offsetY2);
				bitmapMatrix.preTranslate(this.bitmapWidth / 2, this.bitmapHeight / 2);
				bitmapMatrix.preScale(sx, sy);
				bitmapMatrix.preTranslate(-this.bitmapWidth / 2, -this.bitmapHeight / 2);
				final float internalDX = (bitmapWidth - bitmap.getWidth()) / 2f;
				final float internalDY = (bitmapHeight - bitmap.getHeight()) / 2;
				bitmapMatrix.preTranslate(internalDX, internalDY);

				// The default bitmap is drawn underneath and the wrong-state image fades over it;
				// at fadeCounter 0 only the default bitmap remains.
				if (displayMode == DisplayMode.Wrong) {
					final Bitmap defaultBitmap = resolveBitmap(BitmapType.BtnDefault);
					canvas.drawBitmap(defaultBitmap, bitmapMatrix, bitmapPaint);

					final int opacity = 255 - (255 / fadeSteps) * (fadeSteps - fadeCounter);
					bitmapPaint.setAlpha(opacity);
					canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
					bitmapPaint.setAlpha(255);
				} else {
					canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
				}

			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// The mode is saved by ordinal, so the order of the DisplayMode constants must stay stable
		// for saved states to map back.
		return new SavedState(superState, PatternCodec.encodePattern(selectedCells),
				displayMode.ordinal(), inputEnabled, inStealthMode,
				tactileFeedbackEnabled);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		final SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// The saved mode is assigned directly after setPattern, so setDisplayMode's side effects,
		// such as restarting the fade or the replay, don't run for it.
		setPattern(
				DisplayMode.Correct,
				PatternCodec.decodePattern(savedState.getPattern()));
		displayMode = DisplayMode.values()[savedState.getDisplayModeIndex()];
		inputEnabled = savedState.isInputEnabled();
		inStealthMode = savedState.isInStealthMode();
		tactileFeedbackEnabled = savedState.isTactileFeedbackEnabled();
	}

	/**
	 * The parcelable for saving and restoring a lock pattern view.
	 */
	private static class SavedState extends BaseSavedState {

		private final String pattern;
		private final int displayModeIndex;
		private final boolean inputEnabled;
		private final boolean inStealthMode;
		private final boolean tactileFeedbackEnabled;

		/**
		 * Constructor called from {@link LockPatternView#onSaveInstanceState()}
		 */
		private SavedState(Parcelable superState, String pattern,
				int displayModeIndex, boolean inputEnabled,
				boolean inStealthMode, boolean tactileFeedbackEnabled) {
			super(superState);
			this.pattern = pattern;
			this.displayModeIndex = displayModeIndex;
			this.inputEnabled = inputEnabled;
			this.inStealthMode = inStealthMode;
			this.tactileFeedbackEnabled = tactileFeedbackEnabled;
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			super(in);
			pattern = in.readString();
			displayModeIndex = in.readInt();
			// Booleans are written as boxed values with writeValue and cast back here; this read
			// order must match writeToParcel.
			inputEnabled = (Boolean) in.readValue(null);
			inStealthMode = (Boolean) in.readValue(null);
			tactileFeedbackEnabled = (Boolean) in.readValue(null);
		}

		public String getPattern() {
			return pattern;
		}

		public int getDisplayModeIndex() {
			return displayModeIndex;
		}

		public boolean isInputEnabled() {
			return inputEnabled;
		}

		public boolean isInStealthMode() {
			return inStealthMode;
		}

		public boolean isTactileFeedbackEnabled() {
			return tactileFeedbackEnabled;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(pattern);
			dest.writeInt(displayModeIndex);
			dest.writeValue(inputEnabled);
			dest.writeValue(inStealthMode);
			dest.writeValue(tactileFeedbackEnabled);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

	}

	/**
	 * 
	 * 是否启用触觉反馈；
	 * 
	 */
	public void setTactileFeedbackEnabled(boolean enabled) {
		this.tactileFeedbackEnabled = enabled;
	}

	/**
	 * 是否“隐身”显示手势解锁；
	 * 
	 */
	public void setInStealthMode(boolean inStealthMode) {
		this.inStealthMode = inStealthMode;
	}

	public void setInArrowMode(boolean inArrowMode) {
		this.inArrowMode = inArrowMode;
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		patternListener = onPatternListener;
	}

	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		// Ends a started, non-repeating replay before the list is replaced. Every given cell is
		// then marked in the grid; passing Animate restarts the replay from the first cell.
		checkAnimationEndIfNeeded();
		selectedCells.clear();
		selectedCells.addAll(pattern);
		clearSelection();
		for (Cell cell : pattern) {
			selectedGrid[cell.getRow()][cell.getColumn()] = true;
		}
		setDisplayMode(displayMode);
	}

	/**
	 * Empty hook the constructor calls before applyAttributes, so an override sees default fields
	 * and no bitmaps yet.
	 */
	protected void init() {

	}

	//初始化属性，构造时生效,这里就是对画笔的精确设置
	private void applyAttributes(Context context, AttributeSet attrs) {
		sizeMode = 0;

		//虚线格子可点击
		this.setClickable(true);

		if (attrs != null) {

			// Dumps every attribute name and value to the error log.
			int count = attrs.getAttributeCount();
			for (int i = 0; i < count; i++) {
				Log.e(TAG, attrs.getAttributeName(i) + " "
						+ attrs.getAttributeValue(i));
			}
		}

			//通过自定义属性值来控制实际的显示效果

			TypedArray a = context
					.obtainStyledAttributes(
							attrs,
							com.telbenex.res.AttrStyleables.StyleAttrs.LockPatternView);

			// Any exception here skips the remaining steps. Later bitmaps, the bitmap size and
			// minSize/maxSize are then left unset.
			try {

				configurePaint(dashPaint);

				// getResourceId falls back to the field's color id when the attribute is absent;
				// the id is then resolved to a color.
				dashPaint.setColor(getContext().getResources().getColor(a
						.getResourceId(1, dashColor)));

				//轨迹样式设置
				Path line = new Path();
				// Dots of radius 1 px on small screens and 3 px otherwise, stamped every 6 or 12
				// px along the cached path.
				line.addCircle(0f, 0f,
						ScreenUtils2.isSmallScreen() ? 1f : 3f, Path.Direction.CCW);

				PathDashPathEffect lineEffect = new PathDashPathEffect(line,
						ScreenUtils2.isSmallScreen() ? 6f : 12f, 0,
						PathDashPathEffect.Style.ROTATE);

				dashPaint.setPathEffect(lineEffect);

				pathPaint.setAntiAlias(true);
				pathPaint.setDither(true);
				pathPaint.setColor(getContext().getResources().getColor(a.getResourceId(8, pathColor)));

				pathPaint.setStyle(Paint.Style.STROKE);
				pathPaint.setStrokeJoin(Paint.Join.ROUND);
				pathPaint.setStrokeCap(Paint.Cap.ROUND);

				errorPathPaint.setAntiAlias(true);
				errorPathPaint.setDither(true);
				errorPathPaint.setColor(getContext().getResources().getColor(a
						.getResourceId(8, errorColor)));

				errorPathPaint.setStyle(Paint.Style.STROKE);
				errorPathPaint.setStrokeJoin(Paint.Join.ROUND);
				errorPathPaint.setStrokeCap(Paint.Cap.ROUND);

				//设置选择点的图片
				btnDefaultBitmap = selectBitmap(
						a.getDrawable(2),
						context.getResources().getDrawable(btnDefaultDrawable));
				btnPressedBitmap = selectBitmap(
						a.getDrawable(9),
						context.getResources().getDrawable(btnPressedDrawable));
				btnIncorrectBitmap = selectBitmap(
						a.getDrawable(5),
						context.getResources().getDrawable(btnIncorrectDrawable));

				circleDefaultBitmap = selectBitmap(
						a.getDrawable(3),
						context.getResources().getDrawable(circleDefaultDrawable));
				circlePressedBitmap = selectBitmap(
						a.getDrawable(10),
						context.getResources().getDrawable(circlePressedDrawable));
				circleIncorrectBitmap = selectBitmap(
						a.getDrawable(6),
						context.getResources().getDrawable(circleIncorrectDrawable));

				arrowBitmap = selectBitmap(
						a.getDrawable(0),
						context.getResources().getDrawable(R.drawable.ng));
				arrowBitmapAlt = selectBitmap(
						a.getDrawable(4),
						context.getResources().getDrawable(R.drawable.ng));

				// Must follow the bitmap loads, since it sets the bitmap size only when some type
				// resolves to a bitmap.
				updateBitmapSize();

				if (ScreenUtils2.getScreenHeightOrDefault() > ScreenUtils2.getScreenWidthOrDefault()) {
					minSize = ScreenUtils2.getScreenWidthOrDefault();
					maxSize = ScreenUtils2.getScreenHeightOrDefault();
				} else {
					minSize = ScreenUtils2.getScreenHeightOrDefault();
					maxSize = ScreenUtils2.getScreenWidthOrDefault();
				}

			} catch (Exception e) {
				BrowserLog.debug(TAG, e.getMessage());
			} finally {
				a.recycle();
			}
	}

	private void configurePaint(Paint paint) {
		// Shared stroke setup; it sets the same alpha value that paintAlpha holds.
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setAlpha(102);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	/**
	 * Every cell bitmap is laid out in a 70 dp square whatever the image's own size;
	 * drawCellBitmap then scales and centers each image within that box.
	 */
	private void updateBitmapSize() {
		BitmapType[] bitmaps = BitmapType.values();
		for (BitmapType bt : bitmaps) {
			Bitmap bitmap = resolveBitmap(bt);
			if (bitmap != null) {

				bitmapWidth = ScreenUtils2.dpToPx(70f);
				bitmapHeight = ScreenUtils2.dpToPx(70f);

			}
		}

	}

	protected int getCustomCircleWidth() {
		return bitmapWidth;
	}

	protected int getCustomCircleHeight() {
		return bitmapHeight;
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);

		bitmapPaint = new Paint();

		dashPaint = new Paint();
		pathPaint = new Paint();
		errorPathPaint = new Paint();

		// The path stroke is 10% of a cell's width, and the hit band 60% of a cell in each
		// direction.
		strokeWidthRatio = 0.1f;
		hitAreaRatio = 0.6f;
		
		cellWidth = 0f;
		cellHeight = 0f;
		drawPath = new Path();
		invalidateRect = new Rect();
		cachedPath = new Path();
		dirtyRect = new Rect();
		arrowMatrix = new Matrix();
		spareMatrix = new Matrix();

		bitmapMatrix = new Matrix();

		paddingLeft = 0;
		paddingTop = 0;
		paddingRight = 0;
		paddingBottom = 0;

		cachedPathVisible = false;

		displayMode = DisplayMode.Correct;
		inputEnabled = true;
		inStealthMode = false;
		inArrowMode = true;
		patternInProgress = false;

		tactileFeedbackEnabled = false;

		// init runs before applyAttributes, so an override can't rely on loaded bitmaps or paint
		// colors.
		init();
		applyAttributes(context, attrs);
	}

	/**
	 * With an animated theme, picks for each cell a number below the sum of the frames' frameIndex
	 * weights; getThemeCellBitmap maps it to a frame region. Without an animated theme the
	 * previous picks are kept.
	 */
	private void randomizeIndexes() {
		if (theme != null && theme.animationEnabled) {
			randomIndexes = new int[3][9];

			Random random = new Random();

			int all = 0;
			if (theme.frames != null) {
				for (LockScreenTheme.FrameBitmaps region : theme.frames) {
					all += region.frameIndex;
				}
			}

			// 所有帧权重之和
			if (all > 0) {
				int randomIndex;
				for (int i = 0; i < 3; ++i) {
					for (int j = 0; j < 3; ++j) {
						randomIndex = random.nextInt(all);
						randomIndexes[i][j] = randomIndex;
					}
				}
			} else {
				randomIndexes = null;
			}

		}
	}

	/**
	 * With a theme set, every type comes from the theme, even when it returns null; the default
	 * bitmaps are used only when there is no theme.
	 */
	private Bitmap resolveBitmap(BitmapType bitmapType) {
		Bitmap result = null;
		if (theme != null) {
			result = getThemeBitmap(bitmapType);
		} else {
			result = getDefaultBitmap(bitmapType);
		}
		return result;
	}

	private Bitmap getThemeBitmap(BitmapType bitmapType) {
		Bitmap bitmap = null;
		if (theme != null) {
			bitmap = theme.getBitmap(bitmapType);
		}
		return bitmap;
	}

	private Bitmap getThemeCellBitmap(LockScreenTheme.ThemeStage cellType, int x, int y) {
		// x and y are the row and column passed in by drawCellBitmap; with no picks, the first
		// region matches at once.
		int randomIndex = 0;
		if (randomIndexes != null) {
			randomIndex = randomIndexes[x][y];
		}
		Bitmap result = null;
		if (theme != null && theme.frames != null) {
			int all = 0;
			for (LockScreenTheme.FrameBitmaps region : theme.frames) {
				all += region.frameIndex;
				// Regions are chosen by the running total of frameIndex. With weights 2 and 3,
				// indexes 0–1 select the first region and 2–4 the second. The pressed button
				// bitmap is used when the region has no bitmap for the type.
				if (randomIndexes == null || all > randomIndex) {
					switch (cellType) {
						case FIRST:
							result = region.circleBitmap;
							break;
						case SECOND:
							result = region.pressedBitmap;
							break;
						default:
							result = region.incorrectBitmap;
							break;
					}
					break;
				}
			}
		}
		if (result == null) {
			result = resolveBitmap(BitmapType.BtnPressed);
		}
		return result;
	}

	/**
	 * Returns the bitmap loaded in applyAttributes, or decodes the type's drawable id when that
	 * field is null; the decoded result isn't kept in the field.
	 */
	private Bitmap getDefaultBitmap(BitmapType bitmapType) {
		Bitmap result = null;
		switch (bitmapType) {
			case CircleDefault:
				if (circleDefaultBitmap != null) {
					result = circleDefaultBitmap;
				} else {
					result = loadBitmap(circleDefaultDrawable);
				}
				break;
			case CircleIncorrect:
				if (circleIncorrectBitmap != null) {
					result = circleIncorrectBitmap;
				} else {
					result = loadBitmap(circleIncorrectDrawable);
				}
				break;
			case CirclePressed:
				if (circlePressedBitmap != null) {
					result = circlePressedBitmap;
				} else {
					result = loadBitmap(circlePressedDrawable);
				}
				break;

			case BtnIncorrect:
				if (btnIncorrectBitmap != null) {
					result = btnIncorrectBitmap;
				} else {
					result = loadBitmap(btnIncorrectDrawable);
				}
				break;
			case BtnPressed:
				if (btnPressedBitmap != null) {
					result = btnPressedBitmap;
				} else {
					result = loadBitmap(btnPressedDrawable);
				}
				break;
			default:
				if (btnDefaultBitmap != null) {
					result = btnDefaultBitmap;
				} else {
					result = loadBitmap(btnPressedDrawable);
				}
				break;
		}

		return result;
	}

	/**
	 * 加载图片
	 * 
	 * <p>@param drawableId
	 * @return
	 */
	Bitmap loadBitmap(int drawableId) {
		// Uses the shared decodeOptions; decodeResource returns null when the resource can't be
		// decoded.
		Bitmap result = null;
		result = BitmapFactory.decodeResource(getContext().getResources(),
				drawableId,
				decodeOptions);
		return result;
	}

	/**
	 * Prefers typeBitmap when it is a BitmapDrawable, and a null drawable is not one. defBitmap
	 * must then be a BitmapDrawable, otherwise the cast throws ClassCastException, which
	 * applyAttributes catches.
	 */
	Bitmap selectBitmap(Drawable typeBitmap, Drawable defBitmap) {
		Bitmap result = null;
		if (!(typeBitmap instanceof BitmapDrawable)) {
			result = ((BitmapDrawable) defBitmap).getBitmap();
		} else {
			result = ((BitmapDrawable) typeBitmap).getBitmap();
		}
		return result;
	}

	public void setAnimationRepeat(boolean repeat) {
		animationRepeat = repeat;
	}

	public void setAnimationDuration(int duration) {
		// Splits the total across the cells plus the final lit step: 2800 ms for three cells gives
		// 700 ms per step. It reads the current pattern size, so call it after the pattern is set.
		animationStepDuration = duration / (getPattern().size() + 1);
	}

	public void setAnimationListener(AnimationListener listener) {
		animationListener = listener;
	}

	private int getCellCenterX(Cell cell) {
		return cell == null ? 0 : (int) getCellX(cell.column);
	}

	private int getCellCenterY(Cell cell) {
		return cell == null ? 0 : (int) getCellY(cell.row);
	}

	private void checkAnimationStarted(int numCircles) {
		// Fires onAnimationStart once per cycle, when the first cell lights; finishAnimation
		// clears the flag so that a repeating replay fires it again.
		if (!animationStarted && numCircles >= 1) {
			animationStarted = true;
			if (animationListener != null) {
				animationListener.onAnimationStart();
			}
		}
	}

	/**
	 * After a full cycle, ends it and, when repeating, moves the start time forward by the whole
	 * cycles passed: elapsed 6000 ms with a 2800 ms cycle shifts it by 5600 ms, leaving 400 ms
	 * into the new cycle.
	 */
	private void checkAnimationTimeout(int elapsed) {
		if (displayMode == DisplayMode.Animate
				&& elapsed >= animationStepDuration * (selectedCells.size() + 1)) {
			finishAnimation();
			if (animationRepeat) {
				animationStartTime += elapsed - elapsed % (animationStepDuration * (selectedCells.size() + 1));
			}
		}
	}

	/**
	 * setPattern calls this so that a started, non-repeating replay ends before its pattern is
	 * replaced.
	 */
	private void checkAnimationEndIfNeeded() {
		if (displayMode == DisplayMode.Animate && animationStarted && !animationRepeat
				&& selectedCells != null) {
			finishAnimation();
		}
	}

	private void notifyAnimationProgress(int x, int y) {
		if (animationListener != null) {
			animationListener.onAnimationProgress(x, y);
		}
	}

	/**
	 * Reports the last cell's center as the final progress point before onAnimationEnd; with a
	 * listener set it reads the last element, so selectedCells must not be empty.
	 */
	private void finishAnimation() {
		if (!animationRepeat) {
			displayMode = DisplayMode.Correct;
		}
		animationStarted = false;
		if (animationListener != null) {
			Cell lastCell = selectedCells.get(selectedCells.size() - 1);
			notifyAnimationProgress(getCellCenterX(lastCell), getCellCenterY(lastCell));
			animationListener.onAnimationEnd();
		}
	}

	public int getPatternPaddingTop() {
		// Top edge of the first row's bitmap box: cellWidth 300, bitmapWidth 210, paddingTop 100
		// and offsetY 0 give 45 + 100 = 145.
		return (int) ((cellWidth - bitmapWidth) / 2f) + (paddingTop + (int) offsetY);
	}

}
