/*
 * Turns a ListView into a list with pull-to-refresh and a load-more footer. The header is hidden
 * by negative top padding. onTouchEvent follows a downward drag that starts at the top of the list
 * and moves the header through PULL and RELEASE via setHeader; a lift in RELEASE switches to
 * REFRESHING and calls the refresh listener. Load-more starts from a footer click or when
 * scrolling stops at the last row. While either state is running, the other and pull tracking are
 * blocked until the caller calls loadOver.
 */
package com.fenvaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvaro.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView with pull-down-to-refresh (once setOnRefreshListener is called) and a load-more
 * footer (once setOnLoadListener is called). Callers end both states with loadOver().
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Header states; state only changes through setHeader.
     */
    static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    /** Pull distance / header padding ratio, so the header moves slower than the finger. */
    static final int RATIO = 2;

    LinearLayout headView, footView;
    ImageView arrow;
    ProgressBar headProgress, footProgress;
    TextView tips, lastUpdated, loadMore;
    /**
     * Natural header height: how far the header is hidden, and the pull distance needed to reach
     * RELEASE.
     */
    int headHeight;
    int state = DONE;
    /**
     * True from startLoadMore until loadOver.
     */
    boolean loading = false;
    float startY;
    /**
     * Set only once the list is scrolled to its first row, so startY is the point the pull is
     * measured from.
     */
    boolean recording = false;
    OnRefreshListener refreshListener;
    OnLoadMoreListener loadListener;

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        headView = (LinearLayout) inflater.inflate(R.layout.widget_list_head, null);
        arrow = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        arrow.setImageResource(R.drawable.arrow);
        headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
        lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
        stamp();
        // The header is not attached yet, so it is measured with UNSPECIFIED specs to learn its
        // natural height.
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headHeight = headView.getMeasuredHeight();
        // A zero measurement falls back to 50 dp, so hiding and the release threshold still work.
        if (headHeight <= 0) {
            headHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        }
        // The header starts fully hidden.
        setHeader(DONE, 0);
        addHeaderView(headView, null, false);

        footView = (LinearLayout) inflater.inflate(R.layout.widget_list_foot, null);
        footProgress = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
        loadMore = (TextView) footView.findViewById(R.id.load_more);
        // The footer is added even without a load listener; its text stays hidden, and clicks do
        // nothing because startLoadMore returns early.
        footProgress.setVisibility(View.GONE);
        loadMore.setVisibility(View.GONE);
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footView, null, false);
        setOnScrollListener(this);
    }

    /** Shows the time of the last refresh. */
    void stamp() {
        lastUpdated.setText(getContext().getString(R.string.p2refresh_refresh_lasttime)
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
    }

    /**
     * Shows the header in the given state; pull is the header's visible height while pulling.
     */
    void setHeader(int newState, int pull) {
        state = newState;
        switch (newState) {
            case DONE:
                // Padding of -headHeight pushes the whole header above the list's top edge.
                headView.setPadding(0, -headHeight, 0, 0);
                break;
            case PULL:
            case RELEASE:
                // With headHeight 100 and pull 40, the padding is -60, so 40 px of the header
                // show.
                headView.setPadding(0, pull - headHeight, 0, 0);
                arrow.setVisibility(View.VISIBLE);
                // The arrow is flipped in RELEASE to signal that lifting the finger will refresh.
                arrow.setRotation(newState == RELEASE ? 180 : 0);
                headProgress.setVisibility(View.GONE);
                tips.setText(newState == RELEASE ? R.string.p2refresh_release_refresh : R.string.p2refresh_pull_to_refresh);
                break;
            case REFRESHING:
                // Zero padding shows the whole header while refreshing.
                headView.setPadding(0, 0, 0, 0);
                arrow.setVisibility(View.GONE);
                headProgress.setVisibility(View.VISIBLE);
                tips.setText(R.string.p2refresh_doing_head_refresh);
                break;
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        loadListener = listener;
        loadMore.setVisibility(View.VISIBLE);
        loadMore.setText(R.string.p2refresh_end_click_load_more);
    }

    /**
     * Shows the refreshing header without calling the listener.
     */
    public void showRefreshing() {
        // The state is still REFRESHING, so the caller must call loadOver; until then, pulls and
        // load-more are blocked.
        setHeader(REFRESHING, 0);
        setSelection(0);
    }

    /**
     * Ends refreshing and loading; does nothing when neither is running.
     */
    public void loadOver() {
        // The time stamp is only updated when a refresh or pull was actually shown.
        if (state != DONE) {
            setHeader(DONE, 0);
            stamp();
        }
        if (loading) {
            loading = false;
            footProgress.setVisibility(View.GONE);
            loadMore.setText(R.string.p2refresh_end_click_load_more);
        }
    }

    void startLoadMore() {
        // Allows one load at a time and none during a refresh.
        if (loadListener == null || loading || state == REFRESHING) {
            return;
        }
        loading = true;
        footProgress.setVisibility(View.VISIBLE);
        loadMore.setText(R.string.p2refresh_doing_end_refresh);
        loadListener.onLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer: loading
        // starts when scrolling stops with the footer in view.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing or loading, touches go straight to normal list handling.
        if (refreshListener == null || state == REFRESHING || loading) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                recording = getFirstVisiblePosition() == 0;
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the list reaches its top in the middle of a drag, the pull is measured from
                // this point onward.
                if (!recording && getFirstVisiblePosition() == 0) {
                    recording = true;
                    startY = ev.getY();
                }
                // Integer division by RATIO: a 150 px drag gives a pull of 75 (PULL with
                // headHeight 100), and 200 px gives 100 (RELEASE).
                int pull = (int) (ev.getY() - startY) / RATIO;
                if (recording && pull > 0) {
                    setHeader(pull >= headHeight ? RELEASE : PULL, pull);
                    // Keeps the list pinned to its top while the header stretches.
                    setSelection(0);
                } else if (state != DONE) {
                    // Dragging back above the start point hides the header again.
                    setHeader(DONE, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                if (state == RELEASE) {
                    setHeader(REFRESHING, 0);
                    refreshListener.onRefresh();
                } else if (state == PULL) {
                    // Lifting before the threshold snaps the header back without refreshing.
                    setHeader(DONE, 0);
                }
                break;
        }
        // Always passed on, so ordinary scrolling keeps working during a pull.
        return super.onTouchEvent(ev);
    }
}
