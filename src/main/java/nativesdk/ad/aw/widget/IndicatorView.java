/*
 * Draws a tab indicator bar one third of the view's width that follows a pager's scroll,
 * stretching toward the next tab before its trailing edge catches up. onPageScrolled fixes the
 * scroll direction at the start of each swipe and hands the position and offset to onDraw through
 * updateState, which triggers a redraw.
 */
package nativesdk.ad.aw.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import nativesdk.ad.common.utils.ColorResolver;

public class IndicatorView extends View {
    private boolean forward = true;
    private int currentPage;
    private float positionOffset;
    /**
     * Stays 0 until the first nonzero offset of a swipe sets it to -1 (backward) or 1 (forward);
     * it is reset whenever the pager comes to rest.
     */
    int direction = 0;
    /**
     * The page where the pager last came to rest, compared with position plus offset to tell which
     * way a swipe goes.
     */
    float anchorPosition = 0.0f;
    Paint paint = new Paint();

    public IndicatorView(Context context) {
        super(context);
        paint.setColor(ColorResolver.resolve(context, "table_indicator_color"));
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ColorResolver.resolve(context, "table_indicator_color"));
    }

    private void updateState(int currentPage, float positionOffset, boolean forward) {
        this.currentPage = currentPage;
        this.positionOffset = positionOffset;
        this.forward = forward;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset == 0) {
            direction = 0;
            anchorPosition = position;
        }

        // Example: resting on page 1, a backward swipe reports position 0 with offset 0.9; since
        // 0.9 is less than 1, direction becomes -1.
        if (direction == 0 && positionOffset != 0) {
            if (position + positionOffset < anchorPosition) {
                direction = -1;
            } else {
                direction = 1;
            }
        }

        // A direction of 0 is treated as forward.
        updateState(position, positionOffset, direction < 0 ? false : true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division happens before the conversion to float, so a width of 301 gives w =
        // 100.
        float w = getMeasuredWidth() / 3;
        int x1, x2;
        if (forward) {
            // Example with w = 100, page 0 and offset 0.85: the leading edge x2 is at 185, while
            // x1 is 0.15 × 100 / 0.3 = 50. The trailing edge waits until 70% of the swipe and then
            // covers a full tab width in the last 30%.
            if (positionOffset < 0.7f) {
                x1 = (int) (currentPage * w);
            } else {
                x1 = (int) (currentPage * w + (positionOffset - 0.7f) * w / 0.3f);
            }
            x2 = (int) (w * (currentPage + 1 + positionOffset));
        } else {
            // The backward case mirrors this. With w = 100, page 0 and offset 0.15, x2 is 200 −
            // 0.15 × 100 / 0.3 = 150 and x1 is 15.
            if (positionOffset > 0.3f) {
                x2 = (int) (w * (currentPage + 2));
            } else {
                x2 = (int) (w * (currentPage + 2) + (positionOffset - 0.3f) * w / 0.3f);
            }
            x1 = (int) (w * (currentPage + positionOffset));
        }
        canvas.drawRect(x1, 0, x2, getMeasuredHeight(), paint);
    }
}
