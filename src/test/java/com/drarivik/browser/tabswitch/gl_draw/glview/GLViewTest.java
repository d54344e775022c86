package com.drarivik.browser.tabswitch.gl_draw.glview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLProgramRenderer;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLTimer;
import com.drarivik.browser.tabswitch.gl_draw.util.GLBufferAllocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLViewTest {

    private static GLView child(float x, float y, float w, float h, final List<String> taps, final String name) {
        GLView view = new GLView();
        view.setBounds(x, y, w, h);
        view.setOnTouchListener(new GLView.OnTouchListener() {
            @Override
            public boolean onTouch(GLView v) {
                taps.add(name);
                return true;
            }
        });
        return view;
    }

    @Test
    public void tapGoesToTopmostChildUnderTheFinger() {
        List<String> taps = new ArrayList<String>();
        GLView root = new GLView();
        root.setBounds(10, 20, 300, 300);
        root.addChild(child(0, 0, 100, 100, taps, "below"));
        root.addChild(child(50, 50, 100, 100, taps, "above"));

        // Root coordinates are shifted by the root's own origin: (70, 80) is (60, 60) inside it.
        root.onDown(70, 80);
        assertTrue(root.onSingleTap(70, 80));
        assertEquals("[above]", taps.toString());

        // A release outside the pressed child fires nothing.
        root.onDown(70, 80);
        assertFalse(root.onSingleTap(290, 290));
        assertEquals(1, taps.size());
    }

    @Test
    public void screenBoundsAreClippedByEveryAncestor() {
        GLView parent = new GLView();
        parent.setBounds(new RectF(100, 100, 120, 300));
        GLView view = new GLView();
        view.setBounds(new RectF(0, 0, 50, 50));
        parent.addChild(view);

        assertEquals(new RectF(100, 100, 120, 150), view.getScreenBounds());

        view.setBounds(new RectF(500, 500, 550, 550));
        assertTrue(view.getScreenBounds().isEmpty());
    }

    @Test(expected = RuntimeException.class)
    public void backgroundTakesOneTwoOrFourColors() {
        new GLView().setBackgroundColor(0xff000000, 0xffffffff, 0xff00ff00);
    }

    @Test
    public void textureIsCentredInItsPowerOfTwoPadding() {
        // 100x60 padded to 128x64: the image starts at (14, 2), as GLTexturedQuad expects.
        BitmapTexture texture = new BitmapTexture(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888));
        assertEquals(128, texture.getPaddedSize()[0]);
        assertEquals(64, texture.getPaddedSize()[1]);
        RectF rect = texture.getTexCoordRect();
        assertEquals(14 / 128f, rect.left, 1e-6);
        assertEquals(2 / 64f, rect.top, 1e-6);
        assertEquals(114 / 128f, rect.right, 1e-6);
        assertEquals(62 / 64f, rect.bottom, 1e-6);
    }

    @Test
    public void timerStepsWithTheClockAndEndsOnce() {
        final List<String> events = new ArrayList<String>();
        GLTimer timer = GLTimer.create(0, 10, 100, new GLTimer.OnAnimatListener() {
            @Override
            public void onTimerStart(float value) {
                events.add("start " + value);
            }

            @Override
            public void onTimerUpdate(float value, float t) {
                events.add("update " + value);
            }

            @Override
            public void onTimerEnd(float value) {
                events.add("end " + value);
            }
        });
        timer.start();
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        timer.onFrame(null);
        assertEquals(5f, timer.getCurrentValue(), 0.01f);
        ShadowSystemClock.advanceBy(Duration.ofMillis(80));
        timer.onFrame(null);
        timer.onFrame(null);
        timer.cancel();

        assertFalse(timer.isRunning());
        assertEquals("[start 0.0, update 5.0, update 10.0, end 10.0]", events.toString());
    }

    @Test
    public void drawingLeavesTheSceneFreeForOtherThreads() throws InterruptedException {
        new GLProgramRenderer().drawBuffers(null, null, null, GLBufferAllocator.allocateFloatBuffer(8), null);
        final GLView view = new GLView();
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                view.lockThread();
                view.unlockThread();
            }
        });
        other.setDaemon(true);
        other.start();
        other.join(2000);
        assertFalse(other.isAlive());
    }
}
