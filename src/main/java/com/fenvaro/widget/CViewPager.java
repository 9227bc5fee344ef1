/*
 * Wraps ViewPager touch handling so an IllegalArgumentException thrown while paging is logged and
 * the event reported unhandled instead of propagating, and events without pointers are refused.
 */
package com.fenvaro.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

public class CViewPager extends ViewPager {
    public CViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() >= 1) {
            try {
                return super.onTouchEvent(ev);
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
                // Returning false tells the framework this event was not consumed, so touch
                // handling continues without the pager.
                return false;
            }
        }
        return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() >= 1) {
            try {
                return super.onInterceptTouchEvent(ev);
            }catch (IllegalArgumentException ex){
                ex.printStackTrace();
                // Here false means the pager does not intercept, leaving the event to its
                // children.
                return false;
            }
        }
        return false;
    }
}
