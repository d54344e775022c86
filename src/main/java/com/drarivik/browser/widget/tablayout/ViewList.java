package com.drarivik.browser.widget.tablayout;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed list of page views handed to a pager adapter, made through builder(context).
 */
public class ViewList {

    private final List<View> views;

    private ViewList(List<View> views) {
        this.views = views;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public int size() {
        return views.size();
    }

    public View get(int position) {
        return views.get(position);
    }

    public static class Builder {
        private final List<View> views = new ArrayList<View>();

        public Builder add(List<? extends View> pages) {
            views.addAll(pages);
            return this;
        }

        public ViewList build() {
            return new ViewList(new ArrayList<View>(views));
        }
    }
}
