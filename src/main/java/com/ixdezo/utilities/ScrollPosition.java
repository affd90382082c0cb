/*
 * Captures a scroll position as a two-int array and re-applies it later, with overloads for
 * ListView, LazyListView and ScrollView. Each save needs a non-null view. Each restore ignores a
 * null view or array, so restoring a position that was never saved does nothing.
 */
package com.ixdezo.utilities;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixdezo.controls.LazyListView;

public abstract class ScrollPosition {
    public static int[] save(ListView list) {
        View firstView = list.getChildAt(0);
        // Index 0 is the adapter position of the first visible row and index 1 is its top edge in
        // pixels, negative when the row is partly scrolled off. An empty list saves its first
        // visible position with offset 0.
        int[] scrollPosition = {list.getFirstVisiblePosition(), firstView != null ? firstView.getTop() : 0};
        return scrollPosition;
    }

    public static void restore(int[] scrollPosition, ListView list) {
        if (list != null && scrollPosition != null) {
            list.setSelectionFromTop(scrollPosition[0], scrollPosition[1]);
        }
    }

    public static int[] save(LazyListView list) {
        int[] scrollPosition = {list.getScrollIndex(), list.getScrollOffset()};
        return scrollPosition;
    }

    public static void restore(int[] scrollPosition, LazyListView list) {
        if (list != null && scrollPosition != null) {
            list.scrollToPosition(scrollPosition[0], scrollPosition[1]);
        }
    }

    public static int[] save(final ScrollView scroll) {
        int[] scrollPosition = {scroll.getScrollX(), scroll.getScrollY()};
        return scrollPosition;
    }

    public static void restore(final int[] position, final ScrollView scroll) {
        if (scroll != null && position != null) {
            // The listener repeats the scroll once after the next layout pass, in case content
            // that was not yet measured clamped the immediate scrollTo below. It then removes
            // itself so later layouts don't reset the user's scroll.
            scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    scroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    scroll.scrollTo(position[0], position[1]);
                }
            });
            scroll.scrollTo(position[0], position[1]);
        }
    }
}
