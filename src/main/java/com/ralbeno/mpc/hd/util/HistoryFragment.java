/*
 * Shows the playback history in a RecyclerView backed by HistoryAdapter, with pull-to-refresh and
 * an empty view. All loads go through refresh(): display(), the swipe gesture and onStart when the
 * list is empty. refresh() runs LoadHistoryTask in the background, which reads the Database and
 * posts the list as a what=0 message to ResultHandler. The handler gives the list to the adapter,
 * switches between list and empty view, stops the spinner and rebuilds the options menu. A scroll
 * listener keeps pull-to-refresh enabled only while the list's first row is at the top.
 */
package com.ralbeno.mpc.hd.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.gui.BaseFragment;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.interfaces.Clearable;
import com.ralbeno.mpc.hd.options.Refreshable;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.widget.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * 播放历史记录视图
 */
public class HistoryFragment extends BaseFragment implements OnRefreshListener, HistoryAdapter.HistoryClearListener, Refreshable, Clearable{
    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * The default Handler constructor binds to the Looper of the thread that constructs the
     * fragment; results are applied on that thread.
     */
    Handler handler = new ResultHandler();

    RecyclerView.OnScrollListener scrollListener = new HistoryScrollListener();


    class HistoryScrollListener extends RecyclerView.OnScrollListener{

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int firstVisibleItem = 0;
            if (recyclerView != null && recyclerView.getChildCount() != 0){
                // The first child's top edge becomes negative once the list scrolls up, which
                // disables pull-to-refresh. With no children it stays 0, so refresh remains
                // enabled.
                firstVisibleItem = recyclerView.getChildAt(0).getTop();
            }
            // Allow pull-to-refresh only when the list is scrolled to the top
            swipeRefresh.setEnabled(firstVisibleItem >= 0);
        }
    }


    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
         // The fragment is the adapter's listener, so a video opened from the list reaches
         // onClearRequested.
         adapter = new HistoryAdapter(this);
         recyclerView.setAdapter(adapter);


        // These focus IDs steer D-pad navigation: up goes to the search menu item, and left and
        // right target android.R.id.list.
        recyclerView.setNextFocusUpId(R.id.ml_menu_search);
        recyclerView.setNextFocusLeftId(android.R.id.list);
        recyclerView.setNextFocusRightId(android.R.id.list);
        recyclerView.requestFocus();
        registerForContextMenu(recyclerView);


        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeRefresh.setColorSchemeResources(R.color.light_blue_700);
        swipeRefresh.setOnRefreshListener(this);
        recyclerView.addOnScrollListener(scrollListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only after display() has marked the fragment ready and only if nothing is loaded
        // yet, so returning to a filled list does not reload it.
        if (readyToDisplay && adapter.isEmpty()) {
            display();
        }
    }


    @Override
    public void refresh() {
       // Does the Database read off the calling thread; the result comes back through handler.
       AppConfig.runInBackground(new LoadHistoryTask());
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void display() {
        // Sets the flag first so a later onStart knows it may reload.
        readyToDisplay = true;
        refresh();
    }



    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.history);
    }

    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Case 0 matches the what value used in LoadHistoryTask.
            switch (msg.what){
                case 0 :
                    // If the fragment is no longer attached to an activity, the loaded list is
                    // dropped and no view is touched.
                    if(getActivity() != null) {
                        // The cast is unchecked; LoadHistoryTask puts the ArrayList returned by
                        // getHistory into msg.obj.
                        adapter.setItems((ArrayList<MediaItem>) msg.obj);
                        updateEmptyState();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // Stops the pull-to-refresh spinner, whichever of the load paths started
                        // the load.
                        swipeRefresh.setRefreshing(false);
                        // Asks the activity to rebuild its options menu after each load.
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    break;
            }
        }
    }


    /**
     * Shows the empty view in place of the list when the adapter has no items, and the list
     * otherwise.
     */
    private void updateEmptyState() {
        if (adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void clearHistory() {
        // The adapter clears the history only after the user confirms in its dialog.
        adapter.confirmClearAll(getContext());
        updateEmptyState();
    }

    @Override
    public void onClearRequested() {
        // Relies on the host activity being a MainActivity, because getMainActivity casts to it.
        getMainActivity().onMediaOpened();
    }

    @Override
    public void resetView() {

    }

    /**
     * Runs on a background thread via AppConfig.runInBackground and only posts the result, so all
     * view work stays in ResultHandler.
     */
    class LoadHistoryTask implements Runnable {

        @Override
        public void run() {
            ArrayList<MediaItem> mediaItems = Database.getInstance().getHistory();
            handler.obtainMessage(0, mediaItems).sendToTarget();
        }
    }

}
