/*
 * Lets a pull-to-refresh start only when every listed child is at its top. The ids are looked up
 * with findViewById at each gesture, so they may be set before those children are added.
 */
package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull starts only when none of the views named by
 * setSwipeableChildren can scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    public int[] swipeableChildIds;

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        // With no ids set, the layout falls back to its own rule for its single target view.
        if (swipeableChildIds == null) {
            return super.canChildScrollUp();
        }
        for (int id : swipeableChildIds) {
            View child = findViewById(id);
            // A child that is missing or not shown is skipped; canScrollVertically(-1) is true
            // while the child can still move up, i.e. is not at its top.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        // Also reached for an empty id array, so the pull may start at once.
        return false;
    }
}
