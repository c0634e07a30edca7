/*
 * Lists the library's videos in a GridView with one or two columns, depending on a stored grid
 * flag. reload rebuilds the adapter from MediaLibrary by grouping existing files by parent folder
 * into FolderItem rows or single videos. It runs on resume, after a scan and on refresh. The
 * handler is registered with the library only between onResume and onPause, so library callbacks
 * reach this fragment only while it is resumed. Menu actions sort or rescan, and each row's
 * bottom-sheet menu shows info, deletes the file after confirmation, or shares it.
 */
package com.ralbeno.mpc.hd.gui.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.callbacks.ScanCallbacks;
import com.ralbeno.mpc.hd.gui.BaseFragment;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.interfaces.GridModeListener;
import com.ralbeno.mpc.hd.media.FolderItem;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.videolist.MediaScanTask;
import com.ralbeno.mpc.hd.videolist.VideoListListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The video browser: the library's videos, one row per folder holding several (a tap opens its
 * videos in VideoListListener) and one per video alone in its folder (a tap plays it).
 */
public class VideoListFragment extends BaseFragment implements ScanCallbacks, GridModeListener,
        AdapterView.OnItemClickListener {
    /**
     * Created along with this fragment and added to MediaLibrary only while the fragment is
     * resumed.
     */
    private final VideoHandler handler = new VideoHandler(this);
    private VideoListAdapter adapter;
    private GridView grid;

    public VideoListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_folders, container, false);
        grid = (GridView) view.findViewById(R.id.folders_grid);
        grid.setOnItemClickListener(this);
        // The adapter must exist before showMode runs, because showMode sets the list mode on it
        // and attaches it to the grid.
        adapter = new VideoListAdapter(getActivity(), this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs.contains("sort_by_list")) {
            // The sort the user chose last (kept by sort()); a second call flips the direction.
            int sortBy = prefs.getInt("sort_by_list", 0);
            adapter.setSortKey(sortBy);
            if (adapter.getSortDirection(sortBy) != prefs.getInt("sort_direction_list", 1))
                adapter.setSortKey(sortBy);
        }
        showMode(isGridEnabled());
        // The pull-to-refresh gesture starts a library scan, not only a reload.
        swipeRefresh = (com.ralbeno.mpc.hd.widget.SwipeRefreshLayout) view.findViewById(R.id.folders_swipe);
        swipeRefresh.setOnRefreshListener(this::scan);
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.app_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        MediaLibrary.getInstance().addHandler(handler);
        // If a scan is still running when the fragment returns, the spinner keeps showing.
        swipeRefresh.setRefreshing(MediaLibrary.getInstance().isWorking());
        reload();
    }

    @Override
    public void onPause() {
        MediaLibrary.getInstance().removeHandler(handler);
        super.onPause();
    }

    @Override
    public void onScanComplete() {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
        reload();
    }

    @Override
    public void onRefresh() {
        reload();
    }

    private void scan() {
        if (!MediaLibrary.getInstance().isWorking()) MediaLibrary.getInstance().scan();
        swipeRefresh.setRefreshing(true);
    }

    /** Groups the library's videos that still exist by folder and shows them in the current sort. */
    private void reload() {
        // A scan can complete before onCreateView has built the adapter, and then there is nothing
        // to fill.
        if (adapter == null) return;
        // A TreeMap orders folders by their path string.
        Map<String, List<MediaItem>> folders = new TreeMap<>();
        // Iterates over a copy of the library's list, so changes to that list during the loop do
        // not affect it.
        for (MediaItem item : new ArrayList<>(MediaLibrary.getInstance().getVideoItems())) {
            // Videos whose file is gone are left out of the rows but stay in the library.
            if (!item.getFile().exists()) continue;
            String folder = item.getFile().getParent();
            if (!folders.containsKey(folder)) folders.put(folder, new ArrayList<MediaItem>());
            folders.get(folder).add(item);
        }
        // Notification is turned off for the rebuild so the grid redraws once, at
        // notifyDataSetChanged, rather than after each clear and add.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (Map.Entry<String, List<MediaItem>> folder : folders.entrySet()) {
            List<MediaItem> videos = folder.getValue();
            // Example: /a with 3 videos and /b with 1 video give a FolderItem for /a, plus the
            // lone /b video as its own row. A folder is only created when a video is added to it,
            // so get(0) always finds one.
            adapter.add(videos.size() > 1 ? new FolderItem(folder.getKey(), videos) : videos.get(0));
        }
        adapter.sort();
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ml_menu_sortby_name:
                sort(0);
                return true;
            case R.id.ml_menu_sortby_date:
                sort(2);
                return true;
            case R.id.ml_menu_refresh:
                scan();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sort(int sortBy) {
        adapter.setSortKey(sortBy);
        adapter.notifyDataSetChanged();
        // Saves the key together with the direction now in force, so onCreateView can restore the
        // same order later.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("sort_by_list", sortBy)
                .putInt("sort_direction_list", adapter.getSortDirection(sortBy)).apply();
    }

    @Override
    public void setGridEnabled(boolean state) {
        // The choice is stored before the view changes, so isGridEnabled returns it from now on.
        // With nothing stored, grid mode is the default.
        AppConfig.getPreferences().putBoolean(VideoListListener.LIST_TO_GRID_KEY, state);
        showMode(state);
    }

    public boolean isGridEnabled() {
        return AppConfig.getPreferences().getBoolean(VideoListListener.LIST_TO_GRID_KEY, true);
    }

    /**
     * Needs the adapter and grid from onCreateView. Setting the adapter again makes the GridView
     * rebuild its rows for the new mode: 2 columns in grid mode, 1 in list mode.
     */
    private void showMode(boolean gridMode) {
        adapter.setListMode(!gridMode);
        grid.setNumColumns(gridMode ? 2 : 1);
        grid.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MediaItem item = adapter.getItem(position);
        if (item instanceof FolderItem) {
            VideoListListener folderFragment = new VideoListListener();
            Bundle args = new Bundle();
            args.putString("folder_path", item.getPath());
            folderFragment.setArguments(args);
            // Adding the transaction to the back stack lets Back return from the folder to this
            // list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, folderFragment).addToBackStack(null).commit();
        } else {
            // A lone video plays as a one-item list. The host must be a MainActivity, or the cast
            // fails.
            ArrayList<MediaItem> play = new ArrayList<>();
            play.add(item);
            ((MainActivity) getActivity()).prepareForVideo();
            VideoPlayerActivity.start(getActivity(), play, false, 0);
        }
    }

    /** The item menu of VideoListListener: info, delete, share. */
    @SuppressLint("RestrictedApi")
    public void onMoreClicked(View moreButton, int position) {
        final MediaItem item = adapter.getItem(position);
        MenuBuilder menu = new MenuBuilder(getActivity());
        // MenuBuilder and SupportMenuInflater are restricted support-library classes, hence the
        // lint suppression. The menu only feeds the bottom sheet.
        new SupportMenuInflater(getActivity()).inflate(R.menu.video_list, menu);
        // The item is read when the sheet opens, so the chosen action applies to that item even if
        // rows change in the meantime.
        new BottomSheetBuilder(getActivity()).setMode(BottomSheetBuilder.MODE_LIST).setMenu(menu).setItemClickListener(chosen -> onItemAction(chosen.getItemId(), item)).createDialog().show();
    }

    private void onItemAction(int action, final MediaItem item) {
        final MainActivity activity = (MainActivity) getActivity();
        if (action == R.id.video_list_info) {
            activity.showFragment("mediaInfo", item.getUri());
        } else if (action == R.id.video_list_delete) {
            final ArrayList<MediaItem> delete = new ArrayList<>();
            delete.add(item);
            new AlertDialog.Builder(activity).setTitle(R.string.are_you_sure)
                    .setMessage(getString(R.string.delete_following) + "\n" + item.getTitle())
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) ->
                            new MediaScanTask(this, result -> {
                                // Only the result "fine" counts as success. On anything else,
                                // including null, the row, the library entry and the database
                                // record all stay.
                                if (!"fine".equals(result)) return;
                                adapter.remove(item);
                                MediaLibrary.getInstance().getItems().remove(item);
                                // The database record is looked up by the item's id as a string.
                                Database.getInstance().removeMedia(String.valueOf(item.getId()));
                            }, delete)).show();
        } else if (action == R.id.video_list_share && activity.actionRunner != null && activity.actionRunner.isReady()) {
            activity.actionRunner.runAction(() -> {
                // getUriForFile throws unless this authority matches a FileProvider declared in
                // the manifest. The content URI lets the receiving app read the file without a
                // file path.
                Uri uri = FileProvider.getUriForFile(activity, "com.ralbeno.mpc.hd.provider", item.getFile());
                Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("video/*")
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share_video_dialog)));
            });
        }
    }
}
