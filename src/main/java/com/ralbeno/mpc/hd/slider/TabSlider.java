/*
 * Builds one tab view per pager page from a caller-supplied layout, setting each tab's title and
 * making a tap select that page. It marks the current page's tab as selected and draws an orange
 * bar under the tabs that slides between them as the pager scrolls. setCustomTabView, and
 * setDistributeEvenly if used, must be called before setViewPager, which reads those settings
 * while inflating.
 */
package com.ralbeno.mpc.hd.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbeno.mpc.hd.R;

/**
 * Tab strip over a ViewPager: one tab per page, built from a custom layout whose TextView shows the
 * page title. A tap selects the page; the indicator under the tabs follows the pager.
 */
public class TabSlider extends LinearLayout {

    /**
     * Layout resource and the id of the TextView inside it that receives the page title; both must
     * be set before setViewPager.
     */
    private int tabLayoutId, tabTextId;
    private boolean distributeEvenly;
    /**
     * Left-hand page of the current scroll and the fraction scrolled toward the next page, as last
     * reported by onPageScrolled; dispatchDraw places the indicator from them.
     */
    private int position;
    private float offset;
    private final Paint indicator = new Paint();

    public TabSlider(Context context) {
        this(context, null);
    }

    public TabSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicator.setColor(ContextCompat.getColor(context, R.color.deep_orange_500));
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabLayoutId = layoutResId;
        tabTextId = textViewId;
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(final ViewPager pager) {
        // Clearing first lets setViewPager be called again to rebuild the tabs, though each call
        // also adds another page listener to the pager.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabLayoutId, this, false);
            ((TextView) tab.findViewById(tabTextId)).setText(adapter.getPageTitle(i));
            // A width of 0 with weight 1 splits the strip's width equally among the tabs.
            if (distributeEvenly)
                tab.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(tab);
        }
        // Sets the starting indicator position, with offset still at its last value, before any
        // scroll event arrives.
        position = pager.getCurrentItem();
        select(position);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int page, float pageOffset, int pixels) {
                // During a swipe, page is the left-hand visible page and pageOffset runs from 0
                // toward 1 as the next page comes in.
                position = page;
                offset = pageOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int page) {
                select(page);
            }
        });
    }

    private void select(int page) {
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == page);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(position);
        // No tab exists at this position, for example when the adapter has no pages.
        if (tab == null)
            return;
        float left = tab.getLeft(), right = tab.getRight();
        View next = getChildAt(position + 1);
        // Interpolates both edges toward the next tab. For example, tab 0 spanning 0 to 100, tab 1
        // spanning 100 to 250 and an offset of 0.5 give a bar from 50 to 175.
        if (next != null && offset > 0) {
            left += offset * (next.getLeft() - left);
            right += offset * (next.getRight() - right);
        }
        // The bar is 3 density-independent pixels tall, drawn along the strip's bottom edge.
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), indicator);
    }
}
