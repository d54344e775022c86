/*
 * Defines the bitmaps of a pattern-lock theme: per-frame circle images plus default, pressed and
 * incorrect images for circles and buttons. It also holds flags for animation and line drawing.
 * ThemeBitmaps.getBitmap maps a LockPatternView.BitmapType to the matching field so drawing code
 * can ask by type.
 */
package com.drarivik.app_lock.lockpattern;

import android.graphics.Bitmap;

/**
 * 锁屏主题资源定义．
 */
public interface LockScreenTheme {
    enum ThemeStage {
        FIRST,
        SECOND,
        ERROR,
    }

    /**
     * The circle bitmaps of one frame in their three states, tagged with the frame's index.
     */
    public class FrameBitmaps {
        public int frameIndex;
        public Bitmap circleBitmap;
        public Bitmap pressedBitmap;
        public Bitmap incorrectBitmap;
    }

    /**
     * 主题资源的定义. 包括区分按压与放开两个状态.
     */
    public class ThemeBitmaps {
        public boolean animationEnabled;
        public boolean lineEnabled;
        public FrameBitmaps[] frames;
        public Bitmap circleDefault, circlePressed, circleIncorrect;
        public Bitmap btnDefault, btnPressed, btnIncorrect;
        public Bitmap btnPressedFrame2;
        public Bitmap btnPressedLeft;
        public Bitmap btnPressedLeftFrame2;
        public Bitmap btnPressedRight;
        public Bitmap btnPressedRightFrame2;

        /**
         * Returns the field for the given type, which is null if it was never assigned. Any type
         * not listed falls back to circleDefault.
         */
        public Bitmap getBitmap(LockPatternView.BitmapType type) {
            Bitmap r;
            switch (type) {
                case CircleDefault:
                    r = circleDefault;
                    break;
                case CircleIncorrect:
                    r = circleIncorrect;
                    break;
                case CirclePressed:
                    r = circlePressed;
                    break;
                case BtnDefault:
                    r = btnDefault;
                    break;
                case BtnIncorrect:
                    r = btnIncorrect;
                    break;
                case BtnPressed:
                    r = btnPressed;
                    break;
                case BtnPressedFrame2:
                    r = btnPressedFrame2;
                    break;
                case BtnPressedLeft:
                    r = btnPressedLeft;
                    break;
                case BtnPressedLeftFrame2:
                    r = btnPressedLeftFrame2;
                    break;
                case BtnPressedRight:
                    r = btnPressedRight;
                    break;
                case BtnPressedRightFrame2:
                    r = btnPressedRightFrame2;
                    break;
                default:
                    r = circleDefault;
                    break;
            }

            return r;
        }
    }

}
