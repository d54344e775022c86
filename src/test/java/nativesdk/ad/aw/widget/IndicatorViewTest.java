package nativesdk.ad.aw.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndicatorViewTest {

    /** Keeps the last rectangle drawn and its colour. */
    private static class RectCanvas extends Canvas {
        float[] rect;
        int color;

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rect = new float[]{left, top, right, bottom};
            color = paint.getColor();
        }
    }

    private float[] drawAfter(int settledPage, int position, float offset, RectCanvas canvas) {
        Application app = RuntimeEnvironment.getApplication();
        IndicatorView view = new IndicatorView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        view.onPageScrolled(settledPage, 0f, 0);
        view.onPageScrolled(position, offset, 0);
        view.draw(canvas);
        return canvas.rect;
    }

    @Test
    public void forwardSwipeStretchesTheRightEdgeFirstInTheIndicatorColour() {
        RectCanvas canvas = new RectCanvas();
        assertArrayEquals(new float[]{50, 0, 185, 10}, drawAfter(0, 0, 0.85f, canvas), 0f);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getResources().getColor(R.color.table_indicator_color), canvas.color);
    }

    @Test
    public void swipeBackFromTheSettledPageMovesTheLeftEdge() {
        assertArrayEquals(new float[]{80, 0, 200, 10}, drawAfter(1, 0, 0.8f, new RectCanvas()), 0f);
    }
}
