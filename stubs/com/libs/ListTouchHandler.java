// Stand-in for the list swipe library's touch handler: drag a row sideways past a third of the list to swipe it.
package com.libs;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListTouchHandler implements View.OnTouchListener {
    private final ListView listView;
    private final TouchCallback callback;
    private final boolean leftEnabled, rightEnabled;
    private final int slop;
    private boolean scrolling, swiping;
    private View row;
    private int position = AbsListView.INVALID_POSITION;
    private float downX, downY;

    public ListTouchHandler(ListView listView, TouchCallback callback, boolean swipeLeftEnabled, boolean swipeRightEnabled) {
        this.listView = listView;
        this.callback = callback;
        this.leftEnabled = swipeLeftEnabled;
        this.rightEnabled = swipeRightEnabled;
        this.slop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    /** Pauses swiping while the list scrolls. */
    public AbsListView.OnScrollListener getScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrolling = state != SCROLL_STATE_IDLE;
                if (scrolling && !swiping) reset();
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        };
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float dx = event.getX() - downX, dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                if (scrolling) return false;
                int pos = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (pos != AbsListView.INVALID_POSITION && callback.isSwipeable(pos)) {
                    position = pos;
                    row = listView.getChildAt(pos - listView.getFirstVisiblePosition());
                    downX = event.getX();
                    downY = event.getY();
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (row == null) return false;
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel); // drop the list's pressed state
                    cancel.recycle();
                }
                if (swiping) row.setTranslationX(dx);
                return swiping;
            case MotionEvent.ACTION_UP:
                if (!swiping) {
                    reset();
                    return false;
                }
                if (Math.abs(dx) > listView.getWidth() / 3f) {
                    if (dx < 0 && leftEnabled) callback.onSwipeLeft(listView, new int[]{position});
                    else if (dx > 0 && rightEnabled) callback.onSwipeRight(listView, new int[]{position});
                }
                reset();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
        }
        return false;
    }

    private void reset() {
        if (row != null) row.setTranslationX(0);
        row = null;
        swiping = false;
        position = AbsListView.INVALID_POSITION;
    }
}
