/*
 * Shows the saved playlists in a horizontal list above the recent-history list, with a single
 * empty text when both are hidden. reloadPlaylists submits loadTask to a single-thread executor,
 * which reads the playlists off the main thread, posts the adapter refill to updateHandler and
 * queues the adapter in pendingAdapters. loadAllData then notifies the queued adapters on the UI
 * thread and starts a background history read that UpdateHandler applies. A playlist's more button
 * opens a bottom sheet whose choice handleMenuItem turns into play, save, delete or a media
 * browse. onResume and onPause attach and detach ownerHandler and the playback listener.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.dialogs.SavePlaylistDialog;
import com.ralbeno.mpc.hd.helpers.DeviceUtils;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.helpers.WeakHandler;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.playback.PlaybackListener;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.util.Events;
import com.ralbeno.mpc.hd.util.HistoryAdapter;
import com.ralbeno.mpc.hd.util.HistoryFragment;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.ralbeno.mpc.hd.videolist.RefreshFragment;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.MediaBrowser;

public class PlaylistBrowserFragment extends RefreshFragment implements HistoryAdapter.HistoryClearListener,PlaybackListener,PlaylistBrowserAdapter.OnItemClickListener,
        MediaBrowser.EventListener
{

    /**
     * Last known orientation, refreshed in onConfigurationChanged and passed to applyOrientation.
     */
    public int orientation;
    /**
     * Snapshot taken from the media library in reloadPlaylists; it only decides between starting a
     * load and showing the empty state.
     */
    List<MediaItem> items;
    TextView emptyView;
    /** history */
    View historyButton;
    /** playlists */
    View playlistButton;
    ImageView playlistIcon;
    ImageView historyIcon;
    public RecyclerView playlistsList;
    LinearLayout playlistContainer;
    LinearLayout historyContainer;
    /**
     * updateEmptyView shows the empty text only when both this flag and playlistsHidden are true.
     */
    boolean historyHidden;
    boolean playlistsHidden;
    private RecyclerView historyList;
    private RecyclerView.LayoutManager layoutManager;
    private HistoryAdapter historyAdapter;
    private PlaylistBrowserAdapter playlistAdapter;
    private MediaLibrary mediaLibrary;
    private AudioServiceController audioController;
    private MediaBrowser mediaBrowser;

    private MainActivity activity;
    /**
     * Adapters whose load ran on the executor wait here until loadAllData notifies them on the UI
     * thread. The queue is concurrent because it is written by the executor and drained on the
     * main thread.
     */
    private ConcurrentLinkedQueue<PlaylistBrowserAdapter> pendingAdapters = new ConcurrentLinkedQueue<PlaylistBrowserAdapter>();
    /**
     * Built with the default constructor, so it delivers on the looper of the thread that creates
     * the fragment; history results and the adapter refills posted by loadTask arrive through it.
     */
    Handler updateHandler = new UpdateHandler();
    PlaylistBrowserAdapter.OnItemMoreClickListener moreClickListener = new PlaylistBrowserAdapter.OnItemMoreClickListener()
    {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onItemMoreClick(View v, final int position)
        {
            showItemMenu(position);
        }
    };
    /**
     * True while loadAllData's UI runnable is queued or running; during that time loadTask does
     * not call loadAllData, and its queued adapter is handled by that runnable or by the trailing
     * task of reloadPlaylists.
     */
    private volatile boolean loading = false;
    /** Runs the playlist loads one after another; shut down with the fragment. */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Registered with the media library in onResume and removed in onPause; it also receives the
     * delayed message 0 posted by onResume and reloadPlaylists.
     */
    private Handler ownerHandler = new OwnerHandler(this);

    @Override
    public void onPlaylistClick(int position) {

        // getSongs gives an empty list for nameGen entries and for playlists without tracks; both
        // cases end in a toast.
        ArrayList<MediaItem> mediaList = playlistAdapter.getSongs(position);
        if (mediaList.size() == 0)
            Toast.makeText(activity, R.string.empty_playlist, Toast.LENGTH_SHORT).show();
        else
        {
            final MainActivity mainActivity = (MainActivity) getActivity();
            // Starts playback with the whole list, the media info of its first track, and the
            // playlist name taken from the adapter.
            mainActivity.playPlaylist(mediaList, MediaUtils.getMediaInfo(mainActivity , mediaList.get(0)), 4, position,playlistAdapter.getItemName(position));
        }
    }

    public MainActivity getMainActivity(){
        return ((MainActivity) getActivity());
    }

    /**
     * Update the history section and the empty view according to the number of history entries
     */
    private void updateEmptyState()
    {
        // updateEmptyView shows the empty text only when both this flag and playlistsHidden are
        // set.
        if (historyAdapter.isEmpty()) {
            historyList.setVisibility(View.GONE);
            historyContainer.setVisibility(View.GONE);
            historyHidden = true;
            updateEmptyView();
        } else {
            historyHidden = false;
            historyList.setVisibility(View.VISIBLE);
            historyContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClearRequested() {
        getMainActivity().onMediaOpened();
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        audioController = AudioServiceController.getInstance();
        mediaLibrary = MediaLibrary.getInstance();
        // displayMode 1 makes the adapter bind covers and song counts; 4 is stored as its column
        // count.
        playlistAdapter =new PlaylistBrowserAdapter(getActivity() , 1, 4,this);
        playlistAdapter.setMoreClickListener(moreClickListener);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.playlist_recent_browser,container,false);


        playlistIcon=(ImageView)root.findViewById(R.id.savedplaylist);
        playlistIcon.setImageDrawable(IconFactory.compactIcon(CommunityMaterial.Icon.cmd_chevron_right));

        historyIcon=(ImageView)root.findViewById(R.id.savedhistory);
        historyIcon.setImageDrawable(IconFactory.compactIcon(CommunityMaterial.Icon.cmd_chevron_right));

        playlistButton=root.findViewById(R.id.playlistbutton);
        historyButton=root.findViewById(R.id.historybutton);

        playlistContainer=(LinearLayout)root.findViewById(R.id.playlist);
        historyContainer=(LinearLayout)root.findViewById(R.id.history);
        emptyView=(TextView)root.findViewById(R.id.playlists);
        // Read once here so applyOrientation can set the playlist layout before the first layout
        // pass.
        orientation=getResources().getConfiguration().orientation;


        playlistsList=(RecyclerView)root.findViewById(R.id.playlists_list);
        historyList=(RecyclerView)root.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());
        // History scrolls vertically; the playlist list gets its horizontal layout manager from
        // applyOrientation below.
        historyList.setLayoutManager(layoutManager);

        historyAdapter = new HistoryAdapter(this);
        historyList.setAdapter(historyAdapter);
        registerForContextMenu(historyList);


        playlistsList.setAdapter(playlistAdapter);
        // This must happen before any holder is created, because selectedPosition equal to
        // viewMode makes createItemHolder inflate the list-style row.
        playlistAdapter.setSelectedPosition(playlistAdapter.viewMode);
        applyOrientation(orientation);
        registerForContextMenu(playlistsList);


        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The transaction is parked on the activity as pendingTransaction and committed by
                // closeFragmentTransaction, which then clears it.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_placeholder, new HistoryFragment());
                transaction.addToBackStack(HistoryFragment.class.getName());
                getMainActivity().pendingTransaction = transaction;
                closeFragmentTransaction();
            }
        });
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Opens a fresh PlaylistBrowserFragment in the main placeholder, and adds it to
                // the back stack so the current screen can be reached again.
                transaction.replace(R.id.fragment_placeholder, new PlaylistBrowserFragment());
                transaction.addToBackStack(PlaylistBrowserFragment.class.getName());
                getMainActivity().pendingTransaction = transaction;
                closeFragmentTransaction();
            }
        });

        return root;

    }
    public void setupPlaylistLayout(){
        // Horizontal and not reversed; the same adapter is then attached again to go with the new
        // layout manager.
        playlistsList.setLayoutManager(new LinearLayoutManager(getContext() ,LinearLayoutManager.HORIZONTAL, false));
        playlistsList.setAdapter(playlistAdapter);
    }
    public void applyOrientation( int orientation) {

        try{
            // Landscape and portrait get the same horizontal layout; an undefined orientation
            // leaves the current layout manager in place, and any failure is logged to Crashlytics
            // instead of being thrown.
            if(orientation==Configuration.ORIENTATION_LANDSCAPE){
                setupPlaylistLayout();
            }else if(orientation==Configuration.ORIENTATION_PORTRAIT) {

                    setupPlaylistLayout();
                }
        }catch (Exception e){
            Crashlytics.logException(e);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        orientation=newConfig.orientation;
        applyOrientation(newConfig.orientation);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with the registration in onResume, so library messages and playback callbacks stop
        // while the fragment is not resumed.
        mediaLibrary.removeHandler(ownerHandler);
        mediaLibrary.setPlaybackListener(null);
        if (mediaBrowser != null) {
            // Released and set to null, so the next single-track action in handleMenuItem builds a
            // new browser.
            mediaBrowser.release();
            mediaBrowser = null;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Refreshed on every resume; the player callbacks below forward to this activity.
        activity = (MainActivity) getActivity();
        // While the library is still working, only the delayed message is sent; otherwise
        // playlists reload only when the adapter has none, so returning to the fragment keeps the
        // current rows.
        if (mediaLibrary.isWorking())
            ownerHandler.sendEmptyMessageDelayed(0,300);
        else if (playlistAdapter.isEmpty())
            reloadPlaylists();
        mediaLibrary.addHandler(ownerHandler);
        mediaLibrary.setPlaybackListener(this);

    }


    private void setLoadingState(final boolean loading,final int resId) {

        // The view and activity are captured on the calling thread before the runnable is posted;
        // with no activity attached, nothing happens.
        final View view = getView();
        final MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Header loading is always turned off; the loading indicator for resId follows
                    // the loading argument.
                    activity.setLoading(false, R.id.header);
                    activity.showLoading(loading, view, resId);
                }
            });
        }
    }
    private boolean handleMenuItem(MenuItem menuItem, int position) {
        ContextMenu.ContextMenuInfo menuInfo=menuItem.getMenuInfo();
        final PlaylistBrowserAdapter adapter = playlistAdapter;
        // Positions outside the adapter are ignored, for example after a reload shrank the list
        // while the sheet was open.
        if (position< 0 || position>= adapter.getItemTotal()) {
            return false;
        }

        final int itemId = menuItem.getItemId();
        final boolean isPlayAll = itemId == R.id.audio_list_browser_play_all;
        final boolean isAppend = itemId == R.id.audio_list_browser_append;

        // ExpandableListView mix position of children and group in a long, so we need to retrieve position.
        int groupPosition = position;
        // Only menu info from an ExpandableListView overrides the position; otherwise
        // groupPosition equals position.
        if (ExpandableListView.ExpandableListContextMenuInfo.class.isInstance(menuInfo)) {
            groupPosition = ExpandableListView.getPackedPositionGroup(((ExpandableListView.ExpandableListContextMenuInfo)menuInfo).packedPosition);
        }

        if (itemId == R.id.audio_list_browser_delete)
        {
            try {
                final int pos=groupPosition;
                // The entry is looked up again when OK is pressed, from the adapter as it is at
                // that time.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.delete)
                        .content(R.string.delete_playlist_folder)
                        .positiveText(R.string.ok)

                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                                // Deletes from the database only when a playlist with that name
                                // exists; the list is reloaded either way.
                                if (Database.getInstance().playlistExists(adapter.getItem(pos).name)) {
                                    Database.getInstance().deletePlaylist(adapter.getItem(pos).name);
                                }
                                reloadPlaylists();
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {


                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {

                                materialDialog.dismiss();
                            }
                        })


                        .show();
            }catch (Exception e){
                Crashlytics.logException(e);
            }



            return true;

        }
        if(itemId==R.id.audio_view_add_playlist){
            FragmentManager fm = getActivity().getSupportFragmentManager();
            SavePlaylistDialog savePlaylistDialog = new SavePlaylistDialog();
            Bundle args = new Bundle();
            // getSongsCopy returns an empty list rather than throwing, so the dialog always
            // receives a track list argument.
            args.putParcelableArrayList("PLAYLIST_TRACKS", adapter.getSongsCopy(position));
            savePlaylistDialog.setArguments(args);
            savePlaylistDialog.show(fm, "fragment_save_playlist");
            return true;
        }
        if(itemId==R.id.audio_list_browser_set_song){
            // Consumed without further action.
            return true;
        }
        // An entry with a single track is expanded through the media browser
        if (!isPlayAll && adapter.getSongPaths(groupPosition).size() == 1) {

            // Created on first use and reused until onPause releases it.
            if (mediaBrowser == null)
                mediaBrowser = new MediaBrowser(LibVlcProvider.getLibVlc(), this);
            // Cleared before each browse, so onBrowseEnd appends only the media found for this
            // location.
            mediaPaths.clear();
            // Browses the location of the single track; onMediaAdded collects each result and
            // onBrowseEnd appends them to the queue.
            mediaBrowser.browse(adapter.getSongs(groupPosition).get(0).getLocation(),1);
            return true;
        } else {
            // Play-all, and entries with zero or several tracks, either append their paths or
            // replace the queue starting at index 0.
            if(isAppend){
                audioController.append(adapter.getSongPaths(groupPosition));
            }else{
                audioController.load(adapter.getSongPaths(groupPosition), 0);
            }

        }

        // After a load or append, the result of the fragment's own context-menu handling is
        // returned.
        return super.onContextItemSelected(menuItem);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Rows are cleared first; shutdown lets tasks already submitted finish but accepts no new
        // ones.
        playlistAdapter.clearItems();
        executor.shutdown();
    }

    class HistoryLoader implements Runnable {
        @Override
        public void run() {

            // Reads the history off the main thread and hands the list to UpdateHandler as message
            // 0, with the list in obj.
            updateHandler.obtainMessage(0, Database.getInstance().getHistory()).sendToTarget();
        }
    }

    public void loadHistory() {
        AppConfig.runInBackground(new HistoryLoader());
    }
    public void loadAllData() {
        // Turns on the refresh checks used by loadTask and onStart.
        refreshEnabled = true;
        loadHistory();
        // History reloads on every call; adapter notification runs only when loadTask has queued
        // an adapter.
        if (!pendingAdapters.isEmpty()) {
            // Set before posting, so a loadTask that finishes in the meantime does not start a
            // second drain.
            loading=true;
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (PlaylistBrowserAdapter adapter : pendingAdapters)
                            adapter.notifyDataSetChanged();
                        // Cleared after notifying, so each queued adapter is notified once per
                        // drain.
                        pendingAdapters.clear();
                        getView();

                        setLoadingState(false, R.id.artists_list);
                        // Cancels the delayed message 0 from reloadPlaylists or onResume, since
                        // loading has finished.
                        ownerHandler.removeMessages(0);
                        loading = false;
                        updatePlaylistVisibility();
                    }
                });
            }
        }
    }

    private void updatePlaylistVisibility()
    {
        // Mirrors updateEmptyState for the playlist section; an empty adapter hides the section
        // and may reveal the empty text.
        if (playlistAdapter.isEmpty()) {
            playlistsList.setVisibility(View.GONE);
            playlistContainer.setVisibility(View.GONE);
            playlistsHidden = true;
            updateEmptyView();

        } else {
            playlistsHidden = false;
            playlistsList.setVisibility(View.VISIBLE);
            playlistContainer.setVisibility(View.VISIBLE);

        }

    }

    private void updateEmptyView() {
        // For example, no history and no playlists show the empty text, while either one being
        // present hides it.
        if (historyHidden && playlistsHidden)
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }
    /**
     * Emptied when a browse starts and filled by onMediaAdded; onBrowseEnd appends the whole list.
     */
    ArrayList<String> mediaPaths=new ArrayList<>();

    @Override
    public void onMediaAdded(int index, Media media) {

        // Stores each browsed item as its URI string, the form that audioController.append
        // receives.
        mediaPaths.add(media.getUri().toString());
    }

    @Override
    public void onMediaRemoved(int index, Media media) {

    }

    @Override
    public void onBrowseEnd() {

        // Appends everything collected since handleMenuItem started the browse.
        audioController.append(mediaPaths);
    }



    private static class OwnerHandler extends WeakHandler<PlaylistBrowserFragment> {
        public OwnerHandler(PlaylistBrowserFragment owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handler holds the fragment weakly; once the fragment is gone, messages are
            // dropped.
            PlaylistBrowserFragment fragment = getOwner();
            if (fragment == null) return;

            switch (msg.what) {
                case 0:
                    if(fragment.playlistAdapter.isEmpty()){
                        return;
                    }

                    break;

                case 100:
                    // Message 100 triggers a full reload of the playlists.
                    fragment.reloadPlaylists();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayerPlay() {
        // These callbacks arrive only while the listener is registered, which happens in onResume
        // after activity is assigned there.
        activity.handlePlayerPlay();
    }

    @Override
    public void onPlayerPause() {
        activity.handlePlayerPause();
    }

    @Override
    public void onPlayerStop() {
        activity.handlePlayerStop();
    }

    @Override
    public void onPlayerEvent(String event, int data1, int data2) {
        activity.handlePlayerEvent(event, data1, data2);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only after an earlier loadAllData enabled refresh, and only while no history is
        // shown.
        if (refreshEnabled) {
            if(historyAdapter.isEmpty())
            loadAllData();
        }

    }
    /**
     * Reload the playlists from the media library
     */
    private void reloadPlaylists() {
        // Rows are cleared at once; the refill arrives later through loadTask.
        clearAdapter();
        items=MediaLibrary.getInstance().getAudioItems();
        // With no audio items, the playlist section is hidden and a loading indicator is shown for
        // the list.
        if(items.isEmpty()){
            updatePlaylistVisibility();
            setLoadingState(true, R.id.artists_list);
        }else {
            // loadAllData cancels this delayed message once loading finishes.
            ownerHandler.sendEmptyMessageDelayed(0,300);
            ArrayList<Runnable>runnables=new ArrayList<Runnable>(Arrays.asList(loadTask));
            runnables.add(0,runnables.remove(0));
            // The single-thread executor runs this after loadTask, so it sees the adapter loadTask
            // queued and drains it if no drain has done so yet.
            runnables.add(new Runnable() {
                @Override
                public void run() {
                    if(!pendingAdapters.isEmpty()){
                        loadAllData();
                    }
                }
            });

            for (Runnable runnable : runnables) {
                executor.submit(runnable);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(Events.ReloadEvent event)
    {
        // The sticky event is removed before reloading, so it is not delivered again.
        EventBus.getDefault().removeStickyEvent(event);
        reloadPlaylists();
    }
    /**
     * Runs on the executor thread and reads the playlists there. The adapter is cleared and filled
     * in one step on the UI thread, so an overlapping reload cannot add its entries twice; loadAllData
     * then notifies it on the UI thread through pendingAdapters.
     */
    Runnable loadTask= ()->{
        // Runs on the executor, so the library read does not block the UI thread.
        final List<AudioEntry> playlists = mediaLibrary.getPlaylists();
        updateHandler.post(() -> { clearAdapter(); playlistAdapter.addItems(playlists); });
        pendingAdapters.add(playlistAdapter);
        // When refresh is not yet enabled or a drain is already in progress, the adapter stays
        // queued for a later drain.
        if (refreshEnabled && !loading) {
            loadAllData();
        }

    };

    public void clearAdapter() {
        playlistAdapter.clearItems();

    }
    @SuppressLint("RestrictedApi")
    private void showItemMenu(final int position) {
        MenuBuilder menuBuilder = new MenuBuilder(getActivity());
        // The bottom sheet is built from this menu resource, inflated into a standalone
        // MenuBuilder.
        new SupportMenuInflater(getActivity()).inflate(R.menu.buttom_audio_list, menuBuilder);
        final MenuItem itemplay = menuBuilder.findItem(R.id.audio_list_browser_play);
        itemplay.setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_play_circle_outline));
        final MenuItem itemappend = menuBuilder.findItem(R.id.audio_list_browser_append);
        itemappend.setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_library_plus));
        final MenuItem itemPlayAll = menuBuilder.findItem(R.id.audio_list_browser_play_all);
        itemPlayAll.setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_play_circle_outline));
        final MenuItem itemAddList = menuBuilder.findItem(R.id.audio_view_add_playlist);
        itemAddList.setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_playlist_plus));
        final MenuItem itemDelete = menuBuilder.findItem(R.id.audio_list_browser_delete);
        itemDelete.setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_delete));
        final MenuItem itemSetRing = menuBuilder.findItem(R.id.audio_list_browser_set_song);
        itemSetRing.setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_bell_outline));
        
        // The song-only and phone-only groups and the append item are hidden, leaving the
        // remaining playlist actions.
        menuBuilder.setGroupVisible(R.id.songs_view_only, false);
        menuBuilder.setGroupVisible(R.id.phone_only, false);
        menuBuilder.findItem(R.id.audio_list_browser_append).setVisible(false);
        if (!DeviceUtils.isPhone()) {
            menuBuilder.setGroupVisible(R.id.phone_only, false);
        }
        int textColor=ContextCompat.getColor(getActivity(),R.color.blue_grey_600);
        int backgroundColor=ContextCompat.getColor(getActivity(),R.color.white);
        new BottomSheetBuilder(getActivity())
                .setMode(BottomSheetBuilder.MODE_LIST)
                .setMenu(menuBuilder)
                .setItemTextColor(textColor)
                .setBackgroundColor(backgroundColor)
                .setIconTintColorResource(R.color.blue_grey_600)
                .setItemClickListener(new BottomSheetItemClickListener() {
                    @Override
                    public void onBottomSheetItemClick(MenuItem item) {
                        // Passes on the position bound when the sheet opened; handleMenuItem
                        // checks it against the adapter again.
                        handleMenuItem(item,position);
                    }
                })
                .createDialog()
                .show();
    }
    public void closeFragmentTransaction() {
        // Commits only a parked transaction and then clears it, so repeated calls commit it at
        // most once.
        if(((MainActivity) getActivity()).pendingTransaction!=null) {
            ((MainActivity) getActivity()).pendingTransaction.commit();
            ((MainActivity) getActivity()).pendingTransaction = null;
        }
    }

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // Results that arrive after the fragment has detached are ignored.
                    if (getActivity() != null) {
                        // msg.obj holds the history list from HistoryLoader.
                        historyAdapter.setItems((ArrayList) msg.obj);
                        // Both section flags are refreshed, so the empty text reflects the new
                        // history and the current playlists.
                        updateEmptyState();
                        updatePlaylistVisibility();

                        if (historyAdapter != null)
                            historyAdapter.notifyDataSetChanged();
                        // Rebuilds the activity's options menu after the data change.
                        getActivity().supportInvalidateOptionsMenu();
                    }
                    break;
                default:
                    break;

            }

        }
    }



}
