/*
 * Lays its items out in a grid whose column count is either fixed by setNumColumns or worked out
 * at each measure as the measured width divided by setColumnWidth's width. A positive fixed count
 * overrides the width-based count. A span size lookup can be passed through to the grid manager.
 */
package com.ralbeno.mpc.hd.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A grid RecyclerView: as many columns as the column width fits, unless setNumColumns fixes the count.
 */
public class AutoFitRecyclerView extends RecyclerView {
    private final GridLayoutManager layoutManager;
    private int columnWidth = -1;
    /**
     * A value of -1 means unset; either field counts as set only when positive.
     */
    private int numColumns = -1;

    public AutoFitRecyclerView(Context context) {
        this(context, null);
    }

    public AutoFitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        // A count of zero or less leaves the current span count alone but re-enables width-based
        // counting at the next measure, if a column width is set.
        if (numColumns > 0) {
            layoutManager.setSpanCount(numColumns);
        }
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
        // Requesting layout makes onMeasure run again and recompute the column count with the new
        // width.
        requestLayout();
    }

    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
        layoutManager.setSpanSizeLookup(lookup);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (numColumns <= 0 && columnWidth > 0) {
            // Integer division floors the count, and it never drops below 1. For example, 1080
            // pixels with 300-pixel columns gives 3, and 200 pixels gives 1.
            layoutManager.setSpanCount(Math.max(1, getMeasuredWidth() / columnWidth));
        }
    }
}
