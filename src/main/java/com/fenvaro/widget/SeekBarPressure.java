/*
 * Provides a two-thumb range slider. progressLow and progressHigh are kept as percentages with low
 * never above high. xOf maps a percentage onto a track inset by half a thumb at each end, so the
 * thumbs stay inside the padding. onTouchEvent picks the nearer thumb on down and moves it on each
 * move without passing the other. It reports to the listener in the order before, changed, after;
 * onDraw paints the track, the range between the thumbs, and both thumbs.
 */
package com.fenvaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.R;

/**
 * A two-thumb range slider. Progress values are percentages of the track (0..100), low <= high.
 */
public class SeekBarPressure extends View {
    public double minValue, maxValue;

    /**
     * The range starts out covering the whole track.
     */
    double progressLow = 0, progressHigh = 100;
    Drawable track, range, thumb;
    int thumbWidth, thumbHeight, trackHeight;
    /** The thumb being dragged: 1 low, 2 high, 0 none. */
    int dragging = 0;
    OnSeekBarChangeListener listener;

    public interface OnSeekBarChangeListener {
        void onProgressBefore();

        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh);

        void onProgressAfter();
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        track = context.getResources().getDrawable(R.drawable.seekbarpressure_bg_normal);
        range = context.getResources().getDrawable(R.drawable.seekbarpressure_bg_progress);
        thumb = context.getResources().getDrawable(R.drawable.seekbarpressure_thumb);
        // 20 dp is used when a drawable has no intrinsic size.
        int fallback = (int) (20 * context.getResources().getDisplayMetrics().density);
        thumbWidth = thumb.getIntrinsicWidth() > 0 ? thumb.getIntrinsicWidth() : fallback;
        thumbHeight = thumb.getIntrinsicHeight() > 0 ? thumb.getIntrinsicHeight() : fallback;
        // The track is never taller than the thumb. Without an intrinsic height it is a quarter of
        // the thumb: a 40 px thumb gives a 10 px track.
        trackHeight = track.getIntrinsicHeight() > 0 ? Math.min(track.getIntrinsicHeight(), thumbHeight) : thumbHeight / 4;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height fits the thumb plus padding, within the parent's constraints; width takes
        // whatever the parent offers.
        int height = resolveSize(thumbHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    int trackLeft() {
        return getPaddingLeft() + thumbWidth / 2;
    }

    int trackRight() {
        return getWidth() - getPaddingRight() - thumbWidth / 2;
    }

    int xOf(double progress) {
        // With trackLeft 20, trackRight 220 and progress 25: 20 + (int)(200 * 25 / 100) = 70.
        return trackLeft() + (int) ((trackRight() - trackLeft()) * progress / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        track.setBounds(trackLeft(), cy - trackHeight / 2, trackRight(), cy + trackHeight / 2);
        track.draw(canvas);
        range.setBounds(xOf(progressLow), cy - trackHeight / 2, xOf(progressHigh), cy + trackHeight / 2);
        range.draw(canvas);
        for (double p : new double[]{progressLow, progressHigh}) {
            int x = xOf(p);
            // The right edge is left + thumbWidth, not x + thumbWidth/2, so odd widths keep their
            // full size: for width 21 the bounds are x-10 to x+11.
            thumb.setBounds(x - thumbWidth / 2, cy - thumbHeight / 2, x - thumbWidth / 2 + thumbWidth, cy - thumbHeight / 2 + thumbHeight);
            thumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int lowX = xOf(progressLow), highX = xOf(progressHigh);
                // On equal distance (thumbs together) the side of the touch decides.
                if (Math.abs(x - lowX) < Math.abs(x - highX) || (lowX == highX && x < lowX)) {
                    dragging = 1;
                } else {
                    dragging = 2;
                }
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onProgressBefore();
                }
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A track with no length, when the view is narrower than a thumb, would divide by
                // zero below.
                if (dragging == 0 || trackRight() <= trackLeft()) {
                    return true;
                }
                // Inverse of xOf: with the track above, x 70 gives 25.
                double p = (x - trackLeft()) * 100.0 / (trackRight() - trackLeft());
                p = Math.max(0, Math.min(100, p));
                if (dragging == 1) {
                    // A low thumb pushed past the high one stops at it, and the high thumb
                    // likewise stops at the low one.
                    progressLow = Math.min(p, progressHigh);
                } else {
                    progressHigh = Math.max(p, progressLow);
                }
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, progressLow, progressHigh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // onProgressAfter fires only for a drag that began with a down event.
                if (dragging != 0) {
                    dragging = 0;
                    if (listener != null) {
                        listener.onProgressAfter();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
