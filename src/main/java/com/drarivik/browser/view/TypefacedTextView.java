/*
 * A TextView that picks its typeface from styled attributes and works as a Checkable by adding the
 * checked state to its drawable state. setTypeface() takes one of three paths: a font file loaded
 * through FontUtils when a font name is set, otherwise a FontUtils family typeface for the Roboto
 * id and bold flag on Jelly Bean and later, otherwise fake bold on the paint. It also keeps the
 * values passed to setSingleLine and setMaxLines and calls an optional listener after each layout.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.drarivik.browser.ui.AllCapsTransformation;
import com.drarivik.browser.utils.FontUtils;
import com.telbenex.res.AttrStyleables;

import java.util.Locale;

public class TypefacedTextView extends TextView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * A null default means no font attribute leads to the Roboto or fake-bold paths rather than a
     * font file.
     */
    private static final String DEFAULT_FONT = null;

    private String mFontName ;
    private boolean mIsChecked;
    /**
     * Changed by setRobotoTypeFace without a redraw; refreshTypeface must follow for it to take
     * effect.
     */
    private int mRobotoFontId = 0;
    private boolean isBold;

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, AttrStyleables.StyleAttrs.TypefacedTextView, defStyle, 0);
        mFontName = a.getString(3);
        if (TextUtils.isEmpty(mFontName)) {
            mFontName = DEFAULT_FONT;
        }
        
        mRobotoFontId = a.getInt(1, 0);
        isBold = a.getBoolean(2, false);
        boolean allCapsFlag = a.getBoolean(0, false);
        // All caps applies only when the flag is set and the locale is English; with a French
        // locale the flag is ignored.
        if (supportAllCaps(context) && allCapsFlag) {
            // 为textview增加all caps的transformation
            this.setTransformationMethod(new AllCapsTransformation(context));
        }
        setTypeface();
        a.recycle();
    }

    private void setTypeface() {
        if (!TextUtils.isEmpty(mFontName)) {
            // 使用自定义 font
            Typeface typeface;
            try {
                typeface = FontUtils.loadAssetTypeface(getContext(), mFontName);
                // A null typeface leaves the current one in place.
                if (typeface != null) {
                    setTypeface(typeface);
                }
            } catch (Exception e) {
                // 容错
            }
        }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            
            try {
                // Android 4.1 开始， 本身支持加载系统自带的roboto的font
                setTypeface(!isBold ? FontUtils.getFamilyTypeface(mRobotoFontId, 0) : FontUtils.getFamilyTypeface(mRobotoFontId, 1));
            } catch (Exception e) {
                // catch异常，确保异常不影响显示
            }
        } else {
            // 利用系统自带的伪加粗效果
            getPaint().setFakeBoldText(isBold);
        }
    }

    /**
     * 刷新不同的typeface， 这个需要用在通过代码设置textview来支持不通的字体，
     * 比如从代码里动态转化rtl
     */
    public void refreshTypeface() {
    	setTypeface();
    }
    
    /**
     * 设置roboto字体的id，需要调用refreshTypeface才会生效
     * 
     * @param fontId
     */
    public void setRobotoTypeFace(int fontId) {
    	this.mRobotoFontId = fontId;
    }
    
    /**
     * 设置至更加加粗
     */
    public void setBold(boolean isBold) {    	
    	// Refreshes only on a real change and only without a custom font name; on the font-file
    	// path setTypeface never reads isBold, so the value is just stored.
    	if (this.isBold != isBold) {
    		this.isBold = isBold;
    		if (TextUtils.isEmpty(mFontName)) {
    			// 如果没有自定义font才特殊处理
    			refreshTypeface();
    		}
    	}
    }
    /**
     * 是否支持all caps，目前只有英文支持，其他语种暂时不支持
     * @param context
     * @return
     */
    public static boolean supportAllCaps(Context context) {
        boolean supported = false;

        Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null) {
            // Compares the language only, so en_US and en_GB both count as English.
            if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
                // 英文
                supported = true;
            }
        }

        return supported;
    }

    private OnLayoutListener mOnLayoutListener = null;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mOnLayoutListener != null) {
            mOnLayoutListener.onTextViewLayout(this);
        }
    }

    public void setOnLayoutListener(OnLayoutListener layoutListener) {
        mOnLayoutListener = layoutListener;
    }

    /**
     * TextView布局完成时的回调
     */
    public interface OnLayoutListener {

        /**
         * 每次onLayout之后调用
         */
        public void onTextViewLayout(TypefacedTextView textView);
    }


    @Override
    public void setChecked(boolean checked) {
        mIsChecked = checked;
        // refreshDrawableState makes onCreateDrawableState run again so state-list drawables pick
        // up the checked state.
        refreshDrawableState();
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room to add state_checked.
        final int[] baseState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(baseState, CHECKED_STATE_SET);
        }
        return baseState;
    }

    private boolean mIsSingleLine;

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        // Keeps the last value passed here so isSingleLineInternal can report it.
        mIsSingleLine = singleLine;
    }

    /**
     * 获取是否是单行
     * @return true if single line.
     */
    public boolean isSingleLineInternal() {
        return mIsSingleLine;
    }

    private int mMaxLines;

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // Holds the last value passed to this setter, returned by getMaxLinesInternal.
        mMaxLines = maxLines;
    }

    /**
     * 获取setMaxLines(int)里设置的MaxLines值
     * @return maxLines, 0 if not set.
     * @see TypefacedTextView#setMaxLines(int)
     */
    public int getMaxLinesInternal() {
        return mMaxLines;
    }
}
