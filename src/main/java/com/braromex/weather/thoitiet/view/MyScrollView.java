/*
 * Lets a screen follow the scroll offset: ScrollView calls onScrollChanged on each scroll, and the
 * override passes the new and old offsets on to the one listener set through
 * setOnScrollChangeListenner.
 */
package com.braromex.weather.thoitiet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to its own listener.
 */
public class MyScrollView extends ScrollView {
    private OnScrollChangeListener onScrollChangeListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListenner(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set the scroll still works; the change just goes unreported.
        if (onScrollChangeListener != null) {
            onScrollChangeListener.onScrollChange(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        public void onScrollChange(int l, int t, int oldl, int oldt);
    }
}
