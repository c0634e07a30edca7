/*
 * A horizontal scroll row whose single child holds pages that are each resized to the row's width,
 * normally a spacer, the content and another spacer. shownChild tracks which page is in view, and
 * after a resize the row scrolls back to it. When a drag ends, the row snaps to the nearest page
 * and notifies the listener if that page is not the middle one.
 */
package com.ralbeno.mpc.hd.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * A queue row that slides sideways: its one child holds [spacer, content, spacer], each as wide as
 * the row. Sliding the content fully off either side reports onItemSlided.
 */
public class AudioPlaylistItemViewGroup extends HorizontalScrollView {

    public interface OnItemSlidedListener {
        void onItemSlided();
    }

    private OnItemSlidedListener listener;
    /**
     * Index of the page in view; 1 is the middle page, so a new row starts with the content shown.
     */
    private int shownChild = 1;

    public AudioPlaylistItemViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    public void setOnItemSlidedListener(OnItemSlidedListener listener) {
        this.listener = listener;
    }

    public void scrollToChild(int index) {
        shownChild = index;
        // Each page is one row width wide, so page n begins at width × n pixels.
        scrollTo(getWidth() * index, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getChildCount() > 0) {
            ViewGroup row = (ViewGroup) getChildAt(0);
            for (int i = 0; i < row.getChildCount(); i++) {
                // Setting every page to the new width keeps one page per row width after a resize.
                row.getChildAt(i).getLayoutParams().width = w;
            }
            row.requestLayout();
            // The scroll is posted so it runs after the relayout has applied the new widths;
            // scrolling now would use the old page positions.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollToChild(shownChild);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        // Requiring a positive width avoids dividing by zero before the row has been laid out.
        if (getWidth() > 0 && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            // Rounds to the nearest page. For example, with a width of 400, scrollX 250 gives
            // 0.625, which rounds to 1, so the row returns to the content; scrollX 150 gives
            // 0.375, which rounds to 0, so the row slides out to the left-hand spacer.
            int child = Math.round(getScrollX() / (float) getWidth());
            smoothScrollTo(getWidth() * child, 0);
            shownChild = child;
            // Pages on either side of the content count as slid out, so both directions notify the
            // listener.
            if (child != 1 && listener != null) {
                listener.onItemSlided();
            }
        }
        return handled;
    }
}
