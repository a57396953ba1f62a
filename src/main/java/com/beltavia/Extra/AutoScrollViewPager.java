/*
 * A ViewPager that moves forward one page every interval milliseconds by reposting a Runnable on
 * its own message queue, and wraps to the first page when cycle is set. startAutoScroll and
 * stopAutoScroll add and remove that single task. When stopScrollWhenTouch is set, a finger down
 * stops the task and the matching release or cancel starts it again.
 */
package com.beltavia.Extra;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

    private long interval = 1500;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    /**
     * Records that a touch stopped the scroll, so only that touch's release restarts it.
     */
    private boolean stoppedByTouch = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            // With fewer than two pages nothing moves, but the task still reposts itself and keeps
            // checking.
            if (adapter != null && adapter.getCount() > 1) {
                int next = getCurrentItem() + 1;
                if (next < adapter.getCount()) {
                    setCurrentItem(next, true);
                } else if (cycle) {
                    setCurrentItem(0, true);
                }
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        // Removing first leaves at most one pending task, so repeated starts do not speed up
        // scrolling.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if (stoppedByTouch && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
