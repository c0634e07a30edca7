/*
 * Subclass of the support library's SwipeRefreshLayout that only passes its two constructors
 * through and adds no behavior of its own.
 */
package com.ralbeno.mpc.hd.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
