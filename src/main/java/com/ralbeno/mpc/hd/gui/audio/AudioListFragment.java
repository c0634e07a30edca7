package com.ralbeno.mpc.hd.gui.audio;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.gui.BaseFragment;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;

import java.util.ArrayList;

/**
 * The drawer's Audio screen: the songs and albums tabs over the library's audio, or an empty text
 * while there is none. A finished scan shows the tabs again over the new list.
 */
public class AudioListFragment extends BaseFragment {

    private View emptyView;
    private final Handler libraryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                showAudio();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_list, container, false);
        emptyView = v.findViewById(R.id.audio_empty);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showAudio();
    }

    @Override
    public void onStart() {
        super.onStart();
        MediaLibrary.getInstance().addHandler(libraryHandler);
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaLibrary.getInstance().removeHandler(libraryHandler);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.audio);
    }

    /** AudioTabsFragment reads the first track, so it is only shown over a list with some. */
    private void showAudio() {
        if (emptyView == null || getChildFragmentManager().isStateSaved())
            return;
        ArrayList<MediaItem> audio = new ArrayList<>(MediaLibrary.getInstance().getAudioItems());
        emptyView.setVisibility(audio.isEmpty() ? View.VISIBLE : View.GONE);
        android.support.v4.app.Fragment shown = getChildFragmentManager().findFragmentById(R.id.audio_tabs);
        if (audio.isEmpty()) {
            if (shown != null)
                getChildFragmentManager().beginTransaction().remove(shown).commit();
            return;
        }
        AudioTabsFragment tabs = new AudioTabsFragment();
        tabs.setData(audio, getTitle());
        getChildFragmentManager().beginTransaction().replace(R.id.audio_tabs, tabs).commit();
    }
}
