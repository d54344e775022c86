package com.telbenex.res;

import com.telbenex.cc.R;

/**
 * The attribute sets that the custom views read from their layout attributes, in the order of
 * the indices those views read (see values/attrs.xml).
 */
public class AttrStyleables {

    public static class StyleAttrs {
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
    }
}
