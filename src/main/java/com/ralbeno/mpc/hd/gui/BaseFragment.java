package com.ralbeno.mpc.hd.gui;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.ralbeno.mpc.hd.widget.SwipeRefreshLayout;

/**
 * A screen of MainActivity; a non-null getTitle() is shown in the toolbar when it starts.
 */
public class BaseFragment extends Fragment {

    protected SwipeRefreshLayout swipeRefresh;
    protected boolean readyToDisplay;

    protected String getTitle() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getTitle() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
    }

    public void display() {
    }

    public void refreshAdapters() {
    }

    public void resetView() {
    }
}
