/*
 * A ViewPager whose swiping can be switched off. While paging is disabled, both touch handlers
 * report each event as unhandled. Any IllegalArgumentException thrown by the base pager is printed
 * and also treated as unhandled.
 */
package com.fendenex.ungallery.utility.customlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    // true if we want to enabled swipe
    private boolean enabled;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    /**
     * handle touchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Because && short-circuits, the base pager never sees the event while paging is
            // disabled, so it cannot start a drag.
            return this.enabled && super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return this.enabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
