package com.telbenex.res;

import com.telbenex.cc.R;

/**
 * The styleable attribute sets of the app's custom views (res/values/attrs.xml), by view.
 */
public final class AttrStyleables {

    private AttrStyleables() {
    }

    public static final class StyleAttrs {
        public static final int[] BoldTextView = R.styleable.BoldTextView;
        public static final int[] CornerTipView = R.styleable.CornerTipView;
        public static final int[] FlowLayout = R.styleable.FlowLayout;
        public static final int[] FlowLayout_LayoutParams = R.styleable.FlowLayout_LayoutParams;
        public static final int[] ImageRatioLayout = R.styleable.ImageRatioLayout;
        public static final int[] KPref = R.styleable.KPref;
        public static final int[] LockPatternView = R.styleable.LockPatternView;
        public static final int[] PbSourceTextView = R.styleable.PbSourceTextView;
        public static final int[] StarProgressBar = R.styleable.StarProgressBar;
        public static final int[] TitleBar = R.styleable.TitleBar;
        public static final int[] TypefacedButton = R.styleable.TypefacedButton;
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;

        private StyleAttrs() {
        }
    }
}
