/*
 * A popup menu shown under an anchor view, whose items are fixed TextView slots in an inflated
 * layout. The constructor inflates the layout once into a focusable PopupWindow and stores the
 * slot ids. Each addItem fills the next unused slot with a title and a click handler that reports
 * its code and closes the menu. showMenu measures the content and shows it right-aligned with the
 * anchor. A touch on the content, the back key or a menu key press also dismisses it.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

/**
 * 主页面弹出菜单
 */
public class HomeViewMenu {
    private PopupWindow mPopupMenu;
    private Context mContext;
    private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;

    /**
     * These ids are replaced by the ones given to initPopupWindow at construction. Each id names
     * one slot, so the array length caps how many items can be added.
     */
    private int[] mMenuItems = {R.id.mk};
    /**
     * Index of the next free slot. It advances only after that slot's view is found.
     */
    private int mAvailableMenuItem = 0;

    /**
     * 创建菜单UI
     */
    public HomeViewMenu(Context context) {
        mContext = context;
        initPopupWindow(R.layout.c6, new int[]{R.id.mk});
    }

    /**
     * 创建菜单UI
     */
    public HomeViewMenu(Context context, @LayoutRes int layoutId, int[] menuItems) {
        mContext = context;
        initPopupWindow(layoutId, menuItems);
    }

    protected int[] getMenuItems() {
        return mMenuItems;
    }

    /**
     * 关闭菜单
     */
    public void closeMenu() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
        }
    }

    /**
     * 添加菜单项
     * @param menuTitleResId 菜单标题字符串资源id
     * @param clickItemCode 菜单项代码
     * @param clickListener 菜单项点击监听
     */
    public HomeViewMenu addItem(@StringRes int menuTitleResId, int clickItemCode, final OnMenuItemClick clickListener) {
        return addItem(mContext.getString(menuTitleResId), clickItemCode, clickListener);
    }

    /**
     * 添加菜单项
     */
    public HomeViewMenu addItem(String menuTitle, final int clickCode, final OnMenuItemClick clickListener) {
        int[] menuItems = getMenuItems();
        // Extra items throw in debug builds and are silently dropped otherwise. For example, with
        // the default single slot, a second addItem is ignored.
        if (mAvailableMenuItem >= menuItems.length) {
            if (DebugLog.debugEnabled) {
                throw new IllegalArgumentException("Too many items, only " + menuItems.length + " items are allowed");
            }
            return this;
        }
        TextView view = (TextView) mPopupMenu.getContentView().findViewById(menuItems[mAvailableMenuItem]);
        // A missing view also leaves the counter unchanged, so the next call retries the same
        // slot.
        if (view == null) {
            if (DebugLog.debugEnabled) {
                throw new IllegalStateException("can not find view for item:" + mAvailableMenuItem + " with view id:" + menuItems[mAvailableMenuItem]);
            }
            return this;
        }
        mAvailableMenuItem++;
        view.setVisibility(View.VISIBLE);
        view.setText(menuTitle);
        view.setTag(clickListener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != clickListener) {
                    clickListener.onClick(clickCode);
                }
                closeMenu();

            }
        });
        return this;
    }

    private PopupWindow makeMenu(@LayoutRes int layoutId) {
        View contentView = LayoutInflater.from(mContext).inflate(layoutId, null);
        // Focusable, so the content view can receive the back and menu keys handled below.
        final PopupWindow menuPop = new PopupWindow(contentView, mWidth, WindowManager.LayoutParams.WRAP_CONTENT, true);
        menuPop.setBackgroundDrawable(null);
        menuPop.setAnimationStyle(R.style.b8);
        menuPop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        contentView.setFocusableInTouchMode(true);
        // A touch that reaches the content view itself closes the menu and is consumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                closeMenu();
                return true;
            }
        });

        contentView.setOnKeyListener(new View.OnKeyListener() {

            private long preClickTime = 0;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                long currTime = System.currentTimeMillis();
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A menu key press dismisses only if it comes more than 200 ms after the
                        // previous press. For example, with presses at 1000 and 1150 ms, the first
                        // dismisses and the second is consumed without acting. Every ACTION_DOWN
                        // of the menu key updates the timestamp and is consumed.
                        if (preClickTime == 0 || currTime - preClickTime > 200) {
                            if (menuPop.isShowing())
                                menuPop.dismiss();
                        }
                        preClickTime = currTime;
                        handled = true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back is handled on key up and only while the menu is showing. Other keys
                    // pass through unhandled.
                    if (event.getAction() == KeyEvent.ACTION_UP && menuPop.isShowing()) {
                        menuPop.dismiss();
                        handled = true;
                    }
                }
                return handled;
            }
        });
        menuPop.update();
        menuPop.setFocusable(true);
        return menuPop;
    }

    private void initPopupWindow(@LayoutRes int layoutId, int[] menuItems) {
        // Runs once per instance. The slot ids are stored only together with the first popup.
        if (mPopupMenu == null) {
            mPopupMenu = makeMenu(layoutId);
            mMenuItems = menuItems;
        }
    }

    /**
     * 显示菜单
     *
     * @param pAnchorView 锚定View
     */
    public void showMenu(View pAnchorView) {
        View contentView = mPopupMenu.getContentView();
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(   0,
                        View.MeasureSpec.UNSPECIFIED));

        // An x offset of anchor width minus content width lines up the right edges. For example,
        // content 300 px wide and an anchor 48 px wide give an offset of -252.
        mPopupMenu.showAsDropDown(pAnchorView, 0 - contentView.getMeasuredWidth() + pAnchorView.getMeasuredWidth(), 0);
    }

    public interface OnMenuItemClick {
        void onClick(int i);
    }
}
