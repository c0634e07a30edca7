/*
 * Lists the video files directly inside one folder in a RecyclerView, as a grid or a list, and
 * lets the user sort, play, share and delete them one at a time or as a multi-selection. The
 * folder path comes from the fragment arguments in onCreate. Every layout change drops the adapter
 * and calls reloadVideos, which runs LoadVideosTask: scanVideos on a background thread, then
 * showVideos builds a fresh VideoListAdapter on the main thread. Most actions read selected ids
 * from the adapter as position strings. The grid choice is stored in AppConfig preferences, and
 * loading is cancelled in onDestroyView and onDestroy.
 */
package com.ralbeno.mpc.hd.videolist;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioService;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.interfaces.GridModeListener;
import com.ralbeno.mpc.hd.interfaces.Reloadable;
import com.ralbeno.mpc.hd.helpers.DeviceUtils;
import com.ralbeno.mpc.hd.helpers.MediaUtils;
import com.ralbeno.mpc.hd.gui.MainActivity;
import com.ralbeno.mpc.hd.util.ResourceHelper;
import com.ralbeno.mpc.hd.gui.SecondaryActivity;
import com.ralbeno.mpc.hd.gui.video.VideoPlayerActivity;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.util.IconFactory;
import com.ralbeno.mpc.hd.widget.SwipeRefreshLayout;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoListListener extends RefreshFragment implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener, Reloadable, GridModeListener {
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    /**
     * The load currently in flight. reloadVideos cancels an unfinished one before starting the
     * next, and cancelLoading also sets this to null.
     */
    private LoadVideosTask loadTask;
    /**
     * Replaced with a new list by every scanVideos call, which runs on the background thread.
     */
    private ArrayList<MediaItem> videos;
    /**
     * Set from folderPath in scanVideos; if folderPath is null, it keeps whatever value it had
     * before.
     */
    private File folder;
    private String folderPath;
    private VideoListAdapter adapter;
    /**
     * Holds the most recent MediaScanTask created by either delete dialog.
     */
    private MediaScanTask deleteTask;
    /**
     * Last known configuration orientation; setGridEnabled uses it to choose the column count
     * without a new Configuration.
     */
    public int orientation;
    /**
     * Preference key for the grid/list choice; isGridEnabled reads it with a default of true.
     */
    public static String LIST_TO_GRID_KEY = "LISTTOGRID";
    private Placeholder selection = new Placeholder();
    private final ResourceHelper resourceHelper = new ResourceHelper();

    public VideoListListener() {
    }

    /**
     * Holds absolute paths formed by prefixing DeviceUtils.EXTERNAL_STORAGE_PATH to each of the
     * eleven subfolders in the static block, e.g. the prefix followed by "/android/data".
     */
    private static final HashSet<String> EXCLUDED_FOLDERS = new HashSet<>();

    static {
        for (String dir : new String[]{"/alarms", "/notifications", "/ringtones",
                "/media/alarms", "/media/notifications", "/media/ringtones",
                "/media/audio/alarms", "/media/audio/notifications", "/media/audio/ringtones", "/android/data",
                "/android/media"}) {
            EXCLUDED_FOLDERS.add(DeviceUtils.EXTERNAL_STORAGE_PATH + dir);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so that onOptionsItemSelected receives the sort, refresh and multi-selection
        // menu actions.
        setHasOptionsMenu(true);

        // Get the argument
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to "" when the key is missing; if there are no arguments at all,
            // folderPath stays null and scanVideos finds no folder.
            folderPath = args.getString("folder_path", "");
        }

        // The cast requires the host activity to be a MainActivity; the title is set only when an
        // action bar exists.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null && mainActivity.getSupportActionBar() != null)
            mainActivity.getSupportActionBar().setTitle(resourceHelper.getFolderName(folderPath));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.video_list_new, container, false);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.light_blue_700);
        swipeRefresh.setOnRefreshListener(this);
        // The spinner starts hidden. The load triggered below does not show it; only
        // stopRefreshing touches it when a load ends.
        swipeRefresh.setRefreshing(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.video_list_recyclerView);
        // Stored so that later calls to setGridEnabled can choose 2 or 3 columns.
        orientation = getResources().getConfiguration().orientation;
        // Both branches call reloadVideos, so this is where the first load of the folder starts.
        if (isGridEnabled())
            setGridLayout(orientation);
        else
            setLinearLayout();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void toggleSelection(int position) {
        if (adapter != null)
            adapter.setSortField(position);
    }

    @Override
    public int getSelectedState(int position) {
        // Returns the adapter's sort direction for that field, or 0 while no adapter exists
        // (before the first load finishes).
        return adapter != null ? adapter.getSortDirectionFor(position) : 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // With an active selection, the first Home press only clears it; a second press
                // finishes the activity.
                if (getSelectedCount() > 0) {
                    clearSelection();
                    return true;
                } else {
                    getActivity().finish();
                }
                return true;
            case R.id.ml_menu_sortby_name:
            case R.id.ml_menu_sortby_date:
                toggleSelection(menuItem.getItemId() == R.id.ml_menu_sortby_name ? 0 : 2);
                // Returning false leaves the menu event unconsumed, so other handlers can still
                // process it.
                return false;
            case R.id.ml_menu_refresh:
                reloadVideos();
                return true;
            case R.id.multi_play:
                playSelected();
                return true;
           case R.id.multi_delete:
                deleteSelected();
                return true;
            case R.id.multi_share:
                shareSelected();
                return true;
        }

        return false;
    }

    /**
     * Collects the selected items, turns each existing file into a content Uri through
     * FileProvider with the app's provider authority, sends them all in one ACTION_SEND_MULTIPLE
     * chooser, then clears the selection.
     */
    private void shareSelected() {
        ArrayList<String> ids = adapter.getSelectedIds();
        ArrayList<MediaItem> shared = new ArrayList<MediaItem>();
        for (int i = 0; i < ids.size(); i++) {
            // Ids are adapter positions stored as strings, e.g. "3" resolves to the item at
            // position 3; a position with no item is skipped.
            MediaItem item = adapter.getItemAt(Integer.parseInt(ids.get(i)));
            if (item != null) shared.add(item);
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");

        ArrayList<Uri> videoUris = new ArrayList<Uri>();
        for (int i = 0; i < shared.size(); i++) {
            try {
                Log.e("path ", "" + shared.get(i).getPath());
                File shareFile = new File(shared.get(i).getPath());
                // Missing files are left out of the share. A failure for one file is printed and
                // skipped, so the remaining files are still shared.
                if(shareFile.exists()) {
                    Uri shareUri = FileProvider.getUriForFile(getActivity(), "com.ralbeno.mpc.hd.provider", shareFile);
                    videoUris.add(shareUri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, videoUris);
        shareIntent.setType("video/*");
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video_dialog)));
        clearSelection();
    }

    /**
     * Builds the Uri strings in selection order, clears the selection, then opens the list
     * starting at index 0.
     */
    private void playSelected() {
        ArrayList<String> ids = adapter.getSelectedIds();
        ArrayList<String> uris = new ArrayList<String>();
        for (int i = 0; i < ids.size(); i++) {
            MediaItem item = adapter.getItemAt(Integer.parseInt(ids.get(i)));
            if (item != null) uris.add(item.getUri().toString());
        }
        adapter.clearSelection();
        MediaUtils.openUriList(getActivity(), uris, 0);
    }

    private void deleteSelected() {
        final ArrayList<String> ids = adapter.getSelectedIds();
        final ArrayList<MediaItem> delete = new ArrayList<MediaItem>();
        String dialogMessage = "";
        for (int i = 0; i < ids.size(); i++) {
            try {
                MediaItem item = adapter.getItemAt(Integer.parseInt(ids.get(i)));
                if (item != null) {
                    // Each title is prefixed with a newline and followed by ", ", giving one title
                    // per line in the dialog.
                    dialogMessage = dialogMessage.concat("\n" + item.getTitle() + ", ");
                    delete.add(item);
                } else {
                    // A single position with no item ends the method, so no dialog is shown at
                    // all.
                    return;
                }
            } catch (Exception ignore) {
            }
        }

        try {
            // Trims the trailing ", ". For titles A and B, "\nA, \nB, " becomes "\nA, \nB". With
            // nothing selected, substring(0, -2) throws; the exception is caught and the message
            // stays empty.
            dialogMessage = dialogMessage.substring(0, dialogMessage.length() - 2);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(getString(R.string.delete_following));
        alert.setCancelable(true);
        alert.setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Only ScanCallback.onResult removes items from the list, after
                        // MediaScanTask reports a result for the confirmed list.
                        deleteTask = new MediaScanTask(VideoListListener.this, new ScanCallback(), delete);
                    }

                    class ScanCallback implements MediaScanTask.ScanCallback {
                        @Override
                        public void onResult(String result) {
                            try {
                                // Selected ids are position strings, sorted here by number in
                                // descending order before being removed one by one from the
                                // adapter.
                                Collections.sort(ids, (x, y) -> Integer.compare(Integer.parseInt(y), Integer.parseInt(x)));
                                // Removing in descending order keeps the remaining positions
                                // valid. For example, ids "2" and "5" become "5", "2": removing 5
                                // first leaves the item at position 2 where it was.
                                for (int i = 0; i < ids.size(); i++) {
                                    adapter.removeItem(Integer.parseInt(ids.get(i)));
                                    Database.getInstance().removeMedia(String.valueOf(delete.get(i).getId()));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            clearSelection();
                            // Posts the plain string "FOLDER_REFRESH" on the default EventBus so
                            // that subscribers elsewhere can refresh folder views.
                            EventBus.getDefault().post("FOLDER_REFRESH");
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, new DismissClickListener());
        // create alert dialog
        AlertDialog alertDialog = alert.create();
        // show it
        alertDialog.show();
        // AlertDialog creates its buttons only when it is shown, so the accent colour has to be
        // applied after show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ResourceHelper.getAccentColor(getContext()));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ResourceHelper.getAccentColor(getContext()));
    }


    @Override
    public void onResume() {
        super.onResume();
        // Pressing back button results in leaving this fragment
        this.getView().setFocusableInTouchMode(true);
        this.getView().requestFocus();
        this.getView().setOnKeyListener(new NoOpKeyListener());
        // The adapter is still null if no load has completed yet.
        if (adapter != null)
            adapter.refreshClickedItem();
    }

    /**
     * Runs scanVideos off the main thread and delivers the list in onPostExecute on the main
     * thread.
     */
    private class LoadVideosTask extends AsyncTask<String, Boolean, ArrayList<MediaItem>> {
        @Override
        protected ArrayList<MediaItem> doInBackground(String... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(ArrayList<MediaItem> videos) {
            onVideosLoaded(videos);
        }

        /**
         * The path parameters are ignored; scanVideos reads the folderPath field instead.
         */
        protected ArrayList<MediaItem> loadVideos(String... paths) {
            return scanVideos();
        }

        /**
         * Called when videos have been loaded.
         *
         * @param videoList The video list which has been loaded
         */
        protected void onVideosLoaded(ArrayList<MediaItem> videoList) {
            super.onPostExecute(videoList);
            // Installs the new list before the spinner is hidden.
            showVideos(videoList);
            stopRefreshing();
        }
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    public int getSelectedCount() {
        // Returns 0 while no adapter exists, so callers such as the Home handler do not need a
        // null check.
        return adapter != null ? adapter.getSelectedCount() : 0;
    }


    @Override
    public void onRefresh() {
        reloadVideos();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    private void reloadVideos() {
        // AsyncTask does not call onPostExecute on a cancelled task, so an older load cannot
        // overwrite the results of the newer one started next.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
            loadTask.cancel(true);

        loadTask = new LoadVideosTask();
        loadTask.execute();
    }

    /**
     * Returns false for every key, so no key event is consumed here.
     */
    class NoOpKeyListener implements View.OnKeyListener {
        /**
         * @see OnKeyListener#onKey(View, int, KeyEvent)
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return false;
        }
    }

    /**
     * Scans only the direct children of the folder, without recursion, and keeps entries that pass
     * MediaFileFilter("video") and are regular files. Each entry that throws is printed and
     * skipped.
     */
    private ArrayList<MediaItem> scanVideos() {
        videos = new ArrayList<MediaItem>();

        MediaFileFilter mediaFileFilter = new MediaFileFilter("video");
        if (folderPath != null) {
            folder = new File(folderPath);
        }
        if (folder != null && folder.exists()) {
            String[] fileNames = folder.list();
            // File.list returns null when the path is not a directory or cannot be read; that case
            // gives an empty list.
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    try {
                        File file = new File(folderPath, fileName);
                        if (file != null && file.exists()) {
                            if (mediaFileFilter.accept(file)) {
                                if (file.isFile()) {
                                    videos.add(new MediaItem(file.getPath()));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return videos;
    }

    private void showVideos(ArrayList<MediaItem> videos) {
        // Each load creates a new adapter, replacing the previous one and any selection it held.
        if (videos != null) {
            adapter = new VideoListAdapter(((MainActivity) getActivity()), videos, this);
            recyclerView.setAdapter(adapter);
        }
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    /**
     * Play videos in VideoPlayerActivity.
     *
     * @param videos    The videos to display
     * @param startItem The item to start with
     */
    protected void playVideos(List<MediaItem> videos, boolean shuffle, int startItem) {
        // Prepares the main activity and sends the "popupRemove" action to AudioService before
        // VideoPlayerActivity starts with the given list, shuffle flag and start index.
        getMainActivity().prepareForVideo();

        Intent intent = new Intent(getContext(), AudioService.class);
        intent.setAction("popupRemove");
        getActivity().startService(intent);

        VideoPlayerActivity.start(getMainActivity(), videos, shuffle, startItem);
    }

    // Clear selected items
    public void clearSelection() {
        // Unlike getSelectedCount, this requires a non-null adapter.
        adapter.clearSelection();
    }

    /**
     * Single-item variant of deleteSelected. The position is captured when the dialog is built and
     * is used unchanged when the scan callback fires.
     */
    private void confirmDelete(final MediaItem video, final int position) {
        final ArrayList<MediaItem> deleteList = new ArrayList<MediaItem>();
        deleteList.add(video);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(getString(R.string.are_you_sure));
        alert.setMessage(getString(R.string.delete_following) + "\n" + video.getDisplayName())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteTask = new MediaScanTask(VideoListListener.this, new ScanCallback(), deleteList);
                    }

                    class ScanCallback implements MediaScanTask.ScanCallback {
                        @Override
                        public void onResult(String result) {
                            // Removes the row by its captured position, then notifies folder views
                            // and removes the database entry by the video's id.
                            adapter.removeItem(position);
                            EventBus.getDefault().post("FOLDER_REFRESH");
                            Database.getInstance().removeMedia(String.valueOf(video.getId()));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new CancelClickListener());

        // create alert dialog
        AlertDialog alertDialog = alert.create();
        // show it
        alertDialog.show();
    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * Unlike CancelClickListener, this one also clears the multi-selection when the delete dialog
     * is cancelled.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            clearSelection();
        }
    }

    /**
     * Runs in both onDestroyView and onDestroy. On the second call cancelLoading does nothing,
     * because loadTask is null or already finished.
     */
    private void releaseResources() {
        cancelLoading();
        if (adapter != null)
            adapter.cancelThumbnailLoading();
    }


    /**
     * @see Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        releaseResources();
        super.onDestroyView();
    }

    /**
     * @see Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    private void cancelLoading() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is stored before the layout is rebuilt, because setGridLayout and a later
        // setGridEnabled both depend on it.
        orientation = newConfig.orientation;
        if (isGridEnabled())
            setGridLayout(newConfig.orientation);
        else
            setLinearLayout();
    }

    /**
     * Uses 3 columns in landscape and 2 in portrait. Any other orientation value leaves the layout
     * manager and the adapter untouched. Exceptions are logged to Crashlytics instead of being
     * thrown.
     */
    public void setGridLayout(int orientation) {
        try {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                recyclerView.removeAllViewsInLayout();
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                // Dropping the adapter makes getSelectedCount and getSelectedState return 0 until
                // reloadVideos installs a new one.
                adapter = null;
                reloadVideos();
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView.removeAllViewsInLayout();
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                adapter = null;
                reloadVideos();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Same swap-and-reload sequence as setGridLayout, but with a single-column
     * LinearLayoutManager.
     */
    public void setLinearLayout() {
        recyclerView.removeAllViewsInLayout();
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = null;
        reloadVideos();
    }

    @Override
    public void setGridEnabled(boolean state) {
        // Stores the choice first and then reads it back, so the layout always follows the stored
        // preference.
        AppConfig.getPreferences().putBoolean(LIST_TO_GRID_KEY, state);
        if (isGridEnabled())
            setGridLayout(orientation);
        else
            setLinearLayout();
    }

    public boolean isGridEnabled() {
        // Defaults to true, so grid mode is used until the user switches it off.
        return AppConfig.getPreferences().getBoolean(LIST_TO_GRID_KEY, true);
    }

    /**
     * Inflates R.menu.video_list into a MenuBuilder (a restricted support API, hence the
     * SuppressLint) and shows it as a bottom-sheet list for the item at position.
     */
    @SuppressLint("RestrictedApi")
    public void showItemMenu(final int position) {
        MenuBuilder menuBuilder = new MenuBuilder(getMainActivity());
        MenuInflater inflater = new SupportMenuInflater(getActivity());
        inflater.inflate(R.menu.video_list, menuBuilder);
        menuBuilder.findItem(R.id.video_list_delete).setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_delete));
        menuBuilder.findItem(R.id.video_list_share).setIcon(IconFactory.smallIcon(CommunityMaterial.Icon.cmd_share_variant));

        int md_blue_grey_600 = ContextCompat.getColor(getActivity(), R.color.blue_grey_600);
        int md_white = ContextCompat.getColor(getActivity(), R.color.white);
        new BottomSheetBuilder(getActivity())
                .setMode(BottomSheetBuilder.MODE_LIST)
                .setMenu(menuBuilder)
                .setItemTextColor(md_blue_grey_600)
                .setBackgroundColor(md_white)
                .setIconTintColorResource(R.color.blue_grey_600)
                .setItemClickListener(new BottomSheetItemClickListener() {
                    @Override
                    public void onBottomSheetItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.video_list_info:
                                // Looks up position when the item is tapped, not when the sheet
                                // opened. A null item does nothing.
                                MediaItem file = adapter.getItemAt(position);
                                if (file != null) {
                                    android.support.v4.app.FragmentActivity activity = getActivity();
                                    // Inside MainActivity, the media info fragment is shown in
                                    // place. In any other host, SecondaryActivity is started with
                                    // "fragment" and "param" extras and request code 3.
                                    if (activity instanceof MainActivity) {
                                        ((MainActivity) activity).showFragment("mediaInfo",  file.getUri());
                                        return;
                                    } else {
                                        Intent fragmentIntent = new Intent(activity, SecondaryActivity.class);
                                        fragmentIntent.putExtra("fragment", "mediaInfo");
                                        fragmentIntent.putExtra("param", file.getUri());
                                        startActivityForResult(fragmentIntent, 3);
                                    }
                                }
                                break;
                            case R.id.video_list_delete:
                                MediaItem video = adapter.getItemAt(position);
                                if (video != null) {
                                    confirmDelete(video, position);
                                }
                                break;
                            case R.id.video_list_share:
                                final MediaItem sharedVideo = adapter.getItemAt(position);
                                // Shares only when the MainActivity's actionRunner exists and
                                // reports ready; otherwise the tap does nothing.
                                if (sharedVideo != null && getMainActivity().actionRunner != null && getMainActivity().actionRunner.isReady()) {
                                    // The share intent is built and sent inside the action that
                                    // actionRunner runs, wrapping the file path in a FileProvider
                                    // content Uri.
                                    getMainActivity().actionRunner.runAction(() -> {
                                        Intent shareIntent = new Intent();
                                        shareIntent.setAction(Intent.ACTION_SEND);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.ralbeno.mpc.hd.provider", new File(sharedVideo.getPath())));
                                        shareIntent.setType("video/*");
                                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video_dialog)));
                                    });
                                }
                                break;
                        }
                    }
                }).createDialog().show();
    }

    /**
     * Receives String events from the default EventBus on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String action) {
    }
}
