package com.ralbeno.mpc.hd.gui;

import android.support.v4.app.Fragment;

import com.ralbeno.mpc.hd.widget.SwipeRefreshLayout;

/**
 * A screen of MainActivity; MainActivity shows a non-null getTitle() in the toolbar.
 */
public class BaseFragment extends Fragment {

    protected SwipeRefreshLayout swipeRefresh, swipeRefreshLayout;
    protected boolean readyToDisplay;

    protected String getTitle() {
        return null;
    }

    public void display() {
    }

    public void refreshAdapters() {
    }

    public void resetView() {
    }
}
