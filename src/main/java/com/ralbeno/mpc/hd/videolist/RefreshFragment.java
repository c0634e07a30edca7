/*
 * A base fragment that gives subclasses a swipe refresh layout field and a refresh flag, and ties
 * EventBus registration to attach and detach.
 */
package com.ralbeno.mpc.hd.videolist;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.ralbeno.mpc.hd.widget.SwipeRefreshLayout;

import org.greenrobot.eventbus.EventBus;

/*
 * Registers with the event bus while attached.
 */
public class RefreshFragment extends Fragment {
    protected SwipeRefreshLayout swipeLayout;
    /**
     * volatile, so a write from one thread is seen by readers on another.
     */
    protected volatile boolean refreshEnabled = true;
    public RefreshFragment(){}
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }
    @Override
    public void onDetach(){
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
