package com.fenvaro.widget.AutoScrollViewPager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page every interval ms, wrapping to the first.
 */
public class AutoScrollViewPager extends ViewPager {
    long interval = 1500;
    double autoScrollFactor = 1;
    FactorScroller scroller;
    Handler handler = new Handler(Looper.getMainLooper());

    Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                if (scroller != null) {
                    scroller.factor = autoScrollFactor;
                }
                setCurrentItem((getCurrentItem() + 1) % count, true);
                if (scroller != null) {
                    scroller.factor = 1;
                }
            }
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Scales the page animation of automatic moves. Installs the scroller into ViewPager's private
     * mScroller; if that fails, moves keep the default speed.
     */
    public void setAutoScrollDurationFactor(double factor) {
        autoScrollFactor = factor;
        if (scroller == null) {
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                FactorScroller s = new FactorScroller(getContext());
                field.set(this, s);
                scroller = s;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * (Re)starts the timer; a second call replaces the pending move instead of adding one.
     */
    public void startAutoScroll() {
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    static class FactorScroller extends Scroller {
        double factor = 1;

        FactorScroller(Context context) {
            super(context);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
