/*
 * Follows one touch gesture on the list and reports it to a callbacks object. A down records the
 * starting scroll offset. Each move reports the new offset only when it has changed. An up or
 * cancel compares the final offset with the start to give the direction. Nothing is reported until
 * setScrollViewCallbacks has been called.
 */
package com.wellaren.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that tells its callbacks when a touch starts, how far the content has scrolled while
 * it moves, and which way the content moved when the touch ends.
 */
public class ObservableListView extends ListView {
    public ObservableScrollViewCallbacks callbacks;
    public int downScrollY;
    public int lastScrollY;
    public boolean firstScroll;

    public ObservableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The list handles the touch first, so the offset read below already includes this event's
        // scroll.
        boolean handled = super.onTouchEvent(ev);
        if (callbacks == null) {
            return handled;
        }
        int scrollY = computeVerticalScrollOffset();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The start offset is kept for the up or cancel; lastScrollY filters out moves
                // that did not scroll.
                downScrollY = lastScrollY = scrollY;
                firstScroll = true;
                callbacks.onDownMotionEvent();
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollY != lastScrollY) {
                    // dragging is always true here, since only touch moves report.
                    callbacks.onScrollChanged(scrollY, firstScroll, true);
                    firstScroll = false;
                    lastScrollY = scrollY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ScrollState state = ScrollState.STOP;
                // E.g. down at offset 120 and up at 300 gives UP; up at 120 again gives STOP.
                if (scrollY > downScrollY) {
                    state = ScrollState.UP;
                } else if (scrollY < downScrollY) {
                    state = ScrollState.DOWN;
                }
                callbacks.onUpOrCancelMotionEvent(state);
                break;
        }
        return handled;
    }
}
