/*
 * Vertical LinearLayout that puts a header TextView at index 0, hidden by a negative top margin,
 * above the content child now at index 1. onInterceptTouchEvent takes over a gesture once the
 * finger moves down past the touch slop while the content cannot scroll up. onTouchEvent then
 * moves the header's margin with the pull distance measured from the down position. Lifting at
 * least one header height down sets mRefreshing, shows the header and calls the listener.
 * finishRefreshing hides the header again, and until then all touches go to the children.
 */
package com.galsavio.gallery.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavio.gallery.R;

/**
 * Vertical layout around a scrolling child. Pulling down while the child is at its top reveals a
 * header; releasing after a pull of at least the header height starts a refresh, which lasts until
 * finishRefreshing is called.
 */
public class RefreshableView extends LinearLayout {

    public interface PullToRefreshListener {
        void onRefresh();
    }

    private TextView mHeader;
    private int mHeaderHeight;
    private int mTouchSlop;
    private PullToRefreshListener mListener;
    private int mId;
    /**
     * Raw screen Y of the last down event, the origin of every pull distance.
     */
    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshing;

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header height is 50 dp in pixels, for example 100 px at density 2; it is also the
        // pull needed to refresh.
        mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header sits above the content, hidden by a negative top margin of its own height.
        mHeader = new TextView(getContext());
        mHeader.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        params.topMargin = -mHeaderHeight;
        // Adding at index 0 moves the inflated content to index 1, which canContentScrollUp reads.
        addView(mHeader, 0, params);
    }

    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
        mId = id;
    }

    public void finishRefreshing() {
        mRefreshing = false;
        setHeaderMargin(-mHeaderHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a refresh the children receive the whole gesture.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getRawY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Once this is true, later events of the gesture go to onTouchEvent; with a slop of 16
            // px, the finger must move more than 16 px down.
            mPulling = ev.getRawY() - mDownY > mTouchSlop && !canContentScrollUp();
            break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing) {
            // While refreshing, the header stays fixed and LinearLayout handles the touch.
            return super.onTouchEvent(ev);
        }
        // On a down event this value is stale, but it is not used in that case.
        int pull = (int) (ev.getRawY() - mDownY);
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            // This covers gestures whose down reached this view directly because no child took it,
            // so interception never set mPulling.
            if (!mPulling && pull > mTouchSlop && !canContentScrollUp()) {
                mPulling = true;
            }
            if (mPulling) {
                mHeader.setText(pull >= mHeaderHeight ? R.string.release_to_refresh : R.string.pull_to_refresh);
                // With a height of 100: a pull of 40 gives -60, showing 40 px of header; a pull of
                // 150 gives 50, leaving a gap above the header. Moving back above the start keeps
                // the header hidden.
                setHeaderMargin(Math.max(pull, 0) - mHeaderHeight);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Only a lift past the header height starts a refresh; a cancel always hides the
            // header.
            if (mPulling && ev.getAction() == MotionEvent.ACTION_UP && pull >= mHeaderHeight) {
                mRefreshing = true;
                mHeader.setText(R.string.refreshing);
                setHeaderMargin(0);
                if (mListener != null) {
                    mListener.onRefresh();
                }
            } else {
                setHeaderMargin(-mHeaderHeight);
            }
            mPulling = false;
            break;
        }
        // Consuming every event keeps the rest of the gesture here.
        return true;
    }

    private boolean canContentScrollUp() {
        View content = getChildAt(1);
        return content != null && content.canScrollVertically(-1);
    }

    private void setHeaderMargin(int margin) {
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        params.topMargin = margin;
        mHeader.setLayoutParams(params);
    }
}
