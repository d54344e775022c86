/*
 * Callbacks for touch gestures, each getting touch coordinates, plus two pairs of distances for
 * scroll and fling, and returning a boolean.
 */
package com.drarivik.browser.tabswitch.gl_draw.igl_draw;

import android.view.View;

/**
 * 自定义的触控接口，提供更细粒度的触控事件
 */
public interface ITouchEvent {
    public boolean onScroll(float x, float y, float dx, float dy, float diffx, float diffy);
    public boolean onClick(View v, float posX, float posY);
    public boolean onSingleTap(float x, float y);
    public boolean onFling(float x, float y, float dx, float dy, float diffx, float diffy);
    public boolean onDown(float x, float y);
    public boolean onShowPress(float x, float y);
    public boolean onSingleTapUp(float x, float y);
}
