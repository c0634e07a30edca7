/*
 * Shows a set of songs in a two-page ViewPager, songs on page 0 and albums on page 1, each a
 * ListView backed by its own TrackGroupAdapter, beneath a cover taken from the first song. The
 * caller passes the song list with setData. reloadLists sorts that list in place and refills both
 * adapters on the UI thread when the view is created and on pull-to-refresh. Tapping a song loads
 * the songs adapter's locations into the AudioServiceController, and tapping an album opens its
 * songs through MainActivity. The context menu and the bottom sheet both pass through
 * updateMenuVisibility and handleItemSelected, which choose an adapter by the pager's current
 * page.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.gui.DialogHelper;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.gui.BaseFragment;
import com.ralbeno.mpc.hd.gui.dialogs.SavePlaylistDialog;
import com.ralbeno.mpc.hd.helpers.DeviceUtils;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.helpers.TrackTask;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.slider.TabSlider;
import com.ralbeno.mpc.hd.util.events.LibraryChangedEvent;
import com.ralbeno.mpc.hd.widget.SwipeRefreshLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AudioTabsFragment extends BaseFragment
        implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    AudioServiceController audioService;
    /**
     * Backs the albums list on page 1.
     */
    private TrackGroupAdapter albumAdapter;
    private MediaLibrary library;
    private TabSlider tabSlider;
    /**
     * Backs the songs list on page 0; play-all, ringtone and menu visibility always read this
     * adapter.
     */
    private TrackGroupAdapter songAdapter;
    private String title;
    private ViewPager pager;
    /**
     * The same list object the caller passed. reloadLists sorts it in place and deleteSong removes
     * from it, so the caller sees both changes.
     */
    private ArrayList<MediaItem> songs;

    AdapterView.OnItemClickListener albumClickListener = new AlbumClickListener();
    TrackGroupAdapter.MenuListener menuListener = new MenuItemListener();
    AbsListView.OnScrollListener scrollListener = new ScrollListener();
    private View.OnTouchListener touchListener = new SwipeTouchListener();
    AdapterView.OnItemClickListener songClickListener = new SongClickListener();

    /**
     * Must run before onCreateView, which reads songs.get(0) for the cover; a null list makes
     * reloadLists return without filling.
     */
    public void setData(ArrayList<MediaItem> songs, String title) {
        this.songs = songs;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        albumAdapter = new TrackGroupAdapter(getActivity(), 1, 1);
        songAdapter = new TrackGroupAdapter(getActivity(), 1, 2);
        // Both adapters share one listener, so a menu request from either list opens the same
        // bottom sheet.
        albumAdapter.setMenuListener(menuListener);
        songAdapter.setMenuListener(menuListener);
        audioService = AudioServiceController.getInstance();
        library = MediaLibrary.getInstance();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Filling waits for the view, because the fill ends by calling swipeRefresh.setRefreshing.
        reloadLists();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.audio_albums_songs, container, false);
        ListView albums = (ListView) v.findViewById(R.id.albums);
        ListView songs = (ListView) v.findViewById(R.id.songs);
        // The order songs then albums fixes page indexes 0 and 1, which updateMenuVisibility and
        // handleItemSelected rely on; ptitles follows the same order.
        List viewList = Arrays.asList(new View[]{songs, albums});
        String[] ptitles = new String[]{getString(R.string.songs), getString(R.string.albums)};
        pager = (ViewPager) v.findViewById(R.id.pager);
        // With only two pages, a limit of 1 keeps both lists alive while either is shown.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new AudioPagerAdapter(viewList, ptitles));
        pager.setOnTouchListener(touchListener);
        tabSlider = (TabSlider) v.findViewById(R.id.sliding_tabs);
        tabSlider.setCustomTabView(R.layout.tab_layout, R.id.tab_title);
        tabSlider.setDistributeEvenly(true);
        tabSlider.setViewPager(pager);
        songs.setAdapter(songAdapter);
        albums.setAdapter(albumAdapter);
        songs.setOnItemClickListener(songClickListener);
        albums.setOnItemClickListener(albumClickListener);
        registerForContextMenu(albums);
        registerForContextMenu(songs);

        // The scroll and touch listeners use swipeRefresh, so it has to be assigned here before
        // they fire.
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeLayout);
        swipeRefresh.setColorSchemeResources(R.color.light_blue_700);
        swipeRefresh.setOnRefreshListener(this);

        songs.setOnScrollListener(scrollListener);
        albums.setOnScrollListener(scrollListener);

        ImageView albumCover = (ImageView) v.findViewById(R.id.album_cover);
        // Cover comes from the first song at size 512, with artists_cover as the fallback; the
        // list must not be empty here.
        Bitmap bitmap = ArtworkLoader.loadCover(container.getContext(), this.songs.get(0), 512);
        if (bitmap != null) {
            albumCover.setImageBitmap(bitmap);
        } else {
            albumCover.setImageResource(R.drawable.artists_cover);
        }

        return v;
    }

    @Override
    public void onRefresh() {
        // reloadLists stops the refresh spinner once it has refilled the adapters.
        reloadLists();
    }

    class SongClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
            if (audioService != null) {
                ArrayList<String> mediaLocations = new ArrayList<>();
                // collectLocations fills the list from the songs adapter and returns the start
                // index passed to load.
                int songPosition = songAdapter.collectLocations(mediaLocations, pos);
                audioService.load(mediaLocations, songPosition);
            }
        }
    }

    class AlbumClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
            // The album entry's items go to showSongs, titled with the album name of its first
            // item.
            ArrayList<MediaItem> items = albumAdapter.getItems(pos);
            MainActivity activity = (MainActivity) getActivity();
            activity.showSongs(items, MediaUtils.getAlbumName(activity, items.get(0)), 1, 0);
        }
    }

    class MenuItemListener implements TrackGroupAdapter.MenuListener {
        @Override
        @TargetApi(11)
        public void onShowMenu(View view, int position) {
            showItemMenu(position);
        }
    }


    class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Pull-to-refresh is allowed only while the first row is visible, so scrolling back up
            // inside a list does not start a refresh. Both lists share this listener, so the last
            // one scrolled decides.
            swipeRefresh.setEnabled(firstVisibleItem == 0);
        }
    }


    class SwipeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            // Pull-to-refresh is off for the whole pager touch and back on at ACTION_UP. Returning
            // false leaves the event to the pager for page swipes.
            swipeRefresh.setEnabled(false);
            if (arg1.getAction() == MotionEvent.ACTION_UP) {
                swipeRefresh.setEnabled(true);
            }
            return false;
        }
    }

    @Override
    protected String getTitle() {
        // Returns the title given to setData.
        return title;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AudioServiceController.getInstance().bindAudioService(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.audio_list_browser, menu);
        // Position stays 0 unless the menu info is an AdapterContextMenuInfo.
        int position = 0;
        if (menuInfo instanceof AdapterView.AdapterContextMenuInfo)
            position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        updateMenuVisibility(menu, v, position);
    }

    private void updateMenuVisibility(Menu menu, View v, int position) {
        // The songs-only and phone-only groups show only on the songs page (0), and only for an
        // entry of the songs adapter whose nameGen is false.
        if (pager.getCurrentItem() != 0 || songAdapter.getEntry(position).nameGen) {
            menu.setGroupVisible(R.id.songs_view_only, false);
            menu.setGroupVisible(R.id.phone_only, false);
        }

        // On devices that are not phones the phone_only group is hidden on every page.
        if (!DeviceUtils.isPhone()) {
            menu.setGroupVisible(R.id.phone_only, false);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Context item selections are offered to every fragment, so a fragment that is not visible
        // passes them on.
        if (!getUserVisibleHint())
            return super.onContextItemSelected(menuItem);
        // A null menu info, as from a bottom sheet item, skips handling and goes straight to
        // super.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        if (info != null) {
            if (handleItemSelected(menuItem, info.position))
                return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    private boolean handleItemSelected(MenuItem item, int position) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        int id = item.getItemId();
        // Both flags are read after the early-returning branches for delete, ringtone and
        // playlist.
        boolean play_all = id == R.id.audio_list_browser_play_all;
        boolean append = id == R.id.audio_list_browser_append;
        if (ExpandableListView.ExpandableListContextMenuInfo.class.isInstance(menuInfo))
            position = ExpandableListView.getPackedPositionGroup(((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition);

        if (id == R.id.audio_list_browser_delete) {
            new AudioListFragment();
            int currentPosition = pager.getCurrentItem();
            if (currentPosition == 0) {
                // The current page picks which adapter supplies the entry; its first location is
                // what the dialog shows.
                deleteSong(songAdapter.getLocations(position).get(0), songAdapter.getEntry(position));
            } else {
                deleteSong(albumAdapter.getLocations(position).get(0), albumAdapter.getEntry(position));
            }
            return true;
        } else if (id == R.id.audio_list_browser_set_song) {
            // The ringtone always comes from the songs adapter's entry, whatever page is showing.
            ArtworkLoader.setAsRingtone(songAdapter.getEntry(position).tracks.get(0), getActivity());
            return true;
        } else if (id == R.id.audio_view_add_playlist) {
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            SavePlaylistDialog saveDialog = new SavePlaylistDialog();
            Bundle args = new Bundle();
            // The current page picks which adapter's tracks are saved.
            if (pager.getCurrentItem() == 0) {
                args.putParcelableArrayList("PLAYLIST_TRACKS", songAdapter.getTracks(position));
            } else {
                args.putParcelableArrayList("PLAYLIST_TRACKS", albumAdapter.getTracks(position));

            }
            saveDialog.setArguments(args);
            saveDialog.show(fm, "fragment_save_playlist");
            return true;
        }
        int mPosition = 0;
        ArrayList<String> sAlbumLocations = null;
        if (play_all) {
            sAlbumLocations = new ArrayList<>();
            // Play-all always gathers locations from the songs adapter. mPosition becomes the
            // start index for load; every other path starts at 0.
            mPosition = songAdapter.collectLocations(sAlbumLocations, position);
        } else {
            int currentPosition = pager.getCurrentItem();
            // For plain play and append, page 0 takes the locations from the songs adapter and
            // page 1 from the albums adapter. Any other page does nothing.
            if (currentPosition == 0) {
                sAlbumLocations = songAdapter.getLocations(position);
            } else if (currentPosition == 1) {
                sAlbumLocations = albumAdapter.getLocations(position);
            } else {
                return true;
            }
        }

        if (append) {
            // Append hands the locations to the controller without a start index; plain play loads
            // them from index 0.
            audioService.append(sAlbumLocations);
        } else {
            audioService.load(sAlbumLocations, mPosition);
        }

        // The play paths return super's result, while delete, ringtone and playlist return true.
        return super.onContextItemSelected(item);
    }


    /**
     * location is shown in the dialog. On confirmation, the first track of the entry is
     * removed from the library, both adapters, the queue, both database tables and the stored
     * songs. A LibraryChangedEvent is then posted on EventBus.getDefault().
     */
    private void deleteSong(String location, final AudioEntry audioEntry) {
        DialogHelper.createDeleteDialog(getActivity(), location, new TrackTask(audioEntry) {
            @Override
            public void onConfirm(Object audioEntry) {
                // Only the first track of the entry is removed.
                MediaItem item = ((AudioEntry) audioEntry).tracks.get(0);
                library.getItems().remove(item);
                songAdapter.removeItem(item);
                albumAdapter.removeItem(item);
                audioService.removeLocation(item.getLocation());
                Database.getInstance().deleteMedia(String.valueOf(item.getLocation()));
                Database.getInstance().deleteMediaReferences(String.valueOf(item.getLocation()));
                // Removing from the shared list keeps a later reloadLists from adding the song
                // back.
                songs.remove(item);
                // A plain, non-sticky post reaches only subscribers registered at this moment.
                org.greenrobot.eventbus.EventBus.getDefault().post(new LibraryChangedEvent());
            }
        }).show();
    }


    private void reloadLists() {
        // Nothing is loaded when there is no data or the fragment is detached.
        if (songs == null || getActivity() == null)
            return;
        // The activity is captured here so the posted runnable has it even if the fragment
        // detaches later.
        final Activity activity = getActivity();
        // Cleared at once so both lists show empty until the refill runs.
        albumAdapter.clearItems();
        songAdapter.clearItems();
        // Sort and fill the adapters on the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sorts the caller's list in place with MediaComparator.DEFAULT, so the
                        // shared list changes order. Sorting and filling on the UI thread, after a
                        // fresh clear, keeps an overlapping reload or a delete from mixing in.
                        Collections.sort(songs, MediaComparator.DEFAULT);
                        albumAdapter.clearItems();
                        songAdapter.clearItems();
                        int i = 0;

                        while (true) {
                            if (i >= songs.size()) {
                                // finishAdding is called on the songs adapter only, after its last
                                // track. Both adapters are then notified and the spinner stops.
                                songAdapter.finishAdding();
                                albumAdapter.notifyDataSetChanged();
                                songAdapter.notifyDataSetChanged();
                                swipeRefresh.setRefreshing(false);
                                return;
                            }
                            MediaItem item = songs.get(i);
                            // Every song is added both as an album-adapter item and as a
                            // songs-adapter track, under the same display title.
                            albumAdapter.addItem(MediaUtils.getDisplayTitle(activity, item), null, item);
                            songAdapter.addTrack(MediaUtils.getDisplayTitle(activity, item), item);
                            ++i;
                        }
                    }
                });
            }
        }).start();
    }


    @Override
    public void refreshAdapters() {
        albumAdapter.clearItems();
        songAdapter.clearItems();
    }


    @SuppressLint("RestrictedApi")
    private void showItemMenu(final int position) {
        // Builds the menu off-screen from audio_list_browser, sets icons on its six items and
        // applies the same visibility rules as the context menu, with a null view. The chosen item
        // and captured position go to handleItemSelected. A bottom sheet item carries no
        // AdapterContextMenuInfo, so the ExpandableListView check there leaves position unchanged.
        MenuBuilder menuBuilder = new MenuBuilder(getActivity());
        MenuInflater inflater = new SupportMenuInflater(getActivity());
        inflater.inflate(R.menu.audio_list_browser, menuBuilder);
        menuBuilder.findItem(R.id.audio_list_browser_play).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_play_circle_outline));
        menuBuilder.findItem(R.id.audio_list_browser_append).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_library_plus));
        menuBuilder.findItem(R.id.audio_list_browser_play_all).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_play_circle_outline));
        menuBuilder.findItem(R.id.audio_view_add_playlist).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_playlist_plus));
        menuBuilder.findItem(R.id.audio_list_browser_delete).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_delete));
        menuBuilder.findItem(R.id.audio_list_browser_set_song).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_bell_outline));
        updateMenuVisibility(menuBuilder, null, position);
        int textColor = ContextCompat.getColor(getActivity(), R.color.blue_grey_600);
        int backgroundColor = ContextCompat.getColor(getActivity(), R.color.white);
        new BottomSheetBuilder(getActivity())
                .setMode(BottomSheetBuilder.MODE_LIST)
                .setMenu(menuBuilder)
                .setItemTextColor(textColor)
                .setBackgroundColor(backgroundColor)
                .setIconTintColorResource(R.color.blue_grey_600)
                .setItemClickListener(new BottomSheetItemClickListener() {
                    @Override
                    public void onBottomSheetItemClick(MenuItem item) {
                        handleItemSelected(item, position);
                    }
                })
                .createDialog().show();
    }
}
