/*
 * Shows one group of songs as a cover image, a title and song-count header, and a RecyclerView
 * list. The caller hands over the list and its labels through setData before onCreate, because
 * onCreate builds the SongListAdapter on that list and onCreateView reads its first item for the
 * cover. A tap loads the list's locations into the AudioServiceController, starting at the tapped
 * song. A long press opens a bottom sheet whose choice goes to handleItemSelected. That method
 * either saves the tracks to a playlist or deletes the song, from the playlist named by folderKey
 * when sourceType is 4, or from the library and database when sourceType is 1.
 */
package com.ralbeno.mpc.hd.gui.audio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.rubensousa.bottomsheetbuilder.BottomSheetBuilder;
import com.github.rubensousa.bottomsheetbuilder.adapter.BottomSheetItemClickListener;
import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.audio.AudioServiceController;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.gui.DialogHelper;
import com.ralbeno.mpc.hd.gui.dialogs.SavePlaylistDialog;
import com.ralbeno.mpc.hd.helpers.LibVlcProvider;
import com.ralbeno.mpc.hd.helpers.TrackTask;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.util.ResourceHelper;
import com.ralbeno.mpc.hd.util.events.PlaylistChangedEvent;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.ArrayList;

public class AlbumSongsFragment extends Fragment
        implements android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener, SongListAdapter.DataChangedListener {
    /**
     * Singleton fetched in onCreate; onItemClicked checks it for null before loading anything.
     */
    AudioServiceController audioService;
    private SongListAdapter songAdapter;
    /**
     * Created at field initialisation so it already exists when onCreate hands it to the adapter.
     */
    SongListAdapter.ItemLongClickListener menuListener = new ItemMenuListener();
    /**
     * List passed to setData. onCreateView reads index 0 and getSongCountText reports its size, so
     * it must be set, and hold at least one element, before the view is created.
     */
    private ArrayList<MediaItem> songs;
    private String title;
    /**
     * Picks the delete path and the fallback cover. 4 removes a playlist entry and uses a playlist
     * cover, 1 deletes from library and database, and other values remove nothing on confirm.
     */
    private int sourceType;
    /**
     * Position in the playlist cover array, wrapped into range in onCreateView when sourceType is
     * 4.
     */
    private int coverIndex;
    public TextView titleView;
    public TextView sizeView;
    TypedArray coverIcons;
    /**
     * Playlist key given to Database.removeFromPlaylist on the sourceType 4 delete path.
     */
    private String folderKey;
    private MediaLibrary library;

    @Override
    public void onItemClicked(int position) {
        if (audioService != null) {
            ArrayList<String> mediaLocations = new ArrayList<>();
            // collectLocations fills mediaLocations from the adapter and returns the index that
            // load starts playback at.
            int songPosition = songAdapter.collectLocations(mediaLocations, position);
            audioService.load(mediaLocations, songPosition);
        }
    }

    class ItemMenuListener implements SongListAdapter.ItemLongClickListener {
        @Override
        @TargetApi(11)
        public void onItemLongClick(View view, int position) {
            showItemMenu(position);
        }
    }

    private boolean handleItemSelected(MenuItem menuItem, final int position) {
        ContextMenu.ContextMenuInfo menuInfo = menuItem.getMenuInfo();
        int id = menuItem.getItemId();
        int groupPosition = position;
        // Menu info from an ExpandableListView replaces position with the packed group index; for
        // any other or null info, groupPosition stays equal to position.
        if (ExpandableListView.ExpandableListContextMenuInfo.class.isInstance(menuInfo)) {
            groupPosition = ExpandableListView.getPackedPositionGroup(((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition);
        }

        if (id == R.id.audio_list_browser_delete) {
            // Compares the song's location with the URI string of the media loaded in the shared
            // player. A match shows a toast and returns false, so the song that is playing is not
            // deleted from here.
            if (LibVlcProvider.getMediaPlayer().getMedia() != null && songs.get(position).getLocation().equals(LibVlcProvider.getMediaPlayer().getMedia().getUri().toString())) {
                Toast.makeText(getContext(), R.string.can_delete, Toast.LENGTH_SHORT).show();
                return false;
            }

            // Playlist source: the confirm dialog removes only the playlist entry, not the media
            // file, and posts a sticky PlaylistChangedEvent so subscribers that register later
            // still receive it.
            if (sourceType == 4) {
                new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                        .title(R.string.delete)
                        .content(R.string.delete_playlist_folder)
                        .positiveText(R.string.ok)
                        .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                // This path indexes by position, while the other delete path uses
                                // groupPosition.
                                Database.getInstance().removeFromPlaylist(songs.get(position).getLocation(), folderKey);
                                songAdapter.removeItem(songs.get(position));
                                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PlaylistChangedEvent());
                            }
                        })
                        .negativeText(R.string.cancel)
                        .onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                // The dialog shows the first location of the group entry; TrackTask carries that
                // entry back into onConfirm as its argument.
                DialogHelper.createDeleteDialog(getActivity(), songAdapter.getLocations(groupPosition).get(0), new TrackTask(songAdapter.getEntry(groupPosition)) {
                    @Override
                    public void onConfirm(Object audioEntry) {
                        try {
                            MediaItem item = ((AudioEntry) audioEntry).tracks.get(0);

                            // Only sourceType 1 removes anything: from the library list, the
                            // adapter, the playback queue when queued there, and both database
                            // tables. The labels are refreshed for every source type.
                            if (sourceType == 1) {
                                library.getItems().remove(item);
                                songAdapter.removeItem(item);
                                if (audioService.getMediaLocations().contains(item.getLocation())) {
                                    audioService.removeLocation(item.getLocation());
                                }
                                Database.getInstance().deleteMedia(String.valueOf(item.getLocation()));
                                Database.getInstance().deleteMediaReferences(String.valueOf(item.getLocation()));

                            }

                            refreshLabels();
                        } catch (Exception e) {
                            // Any failure during removal is logged to Crashlytics and swallowed,
                            // so the dialog closes with no message to the user.
                            Crashlytics.logException(e);

                        }

                    }
                }).show();
            }
        } else {
            // Every menu id other than delete ends here and opens the save-playlist dialog with
            // the tracks at position.
            android.support.v4.app.FragmentManager fm = getActivity().getSupportFragmentManager();
            SavePlaylistDialog saveDialog = new SavePlaylistDialog();
            Bundle args = new Bundle();
            args.putParcelableArrayList("PLAYLIST_TRACKS", songAdapter.getTracks(position));
            saveDialog.setArguments(args);
            saveDialog.show(fm, "fragment_save_playlist");
        }
        return true;
    }

    /**
     * Stores references only. It must run before onCreate, which builds the adapter on items.
     */
    public void setData(ArrayList<MediaItem> items, String title, int sourceType, int coverIndex, String folderKey) {
        this.songs = items;
        this.title = title;
        this.sourceType = sourceType;
        this.coverIndex = coverIndex;
        this.folderKey = folderKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing this as the DataChangedListener is what routes taps into onItemClicked.
        songAdapter = new SongListAdapter(getActivity(), songs, this);
        songAdapter.setItemLongClickListener(menuListener);
        audioService = AudioServiceController.getInstance();
        library = MediaLibrary.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.albums_songs, container, false);
        RecyclerView songList = (RecyclerView) v.findViewById(R.id.songs);
        songList.setLayoutManager(new LinearLayoutManager(getContext()));

        songList.setAdapter(songAdapter);
        registerForContextMenu(songList);

        ImageView cover = (ImageView) v.findViewById(R.id.album_cover);
        Bitmap bitmap = null;
        // A null first element skips artwork loading and falls through to the resource covers
        // below.
        if (songs.get(0) != null)
            bitmap = ArtworkLoader.loadCover(container.getContext(), this.songs.get(0), 512);
        if (bitmap != null) {
            cover.setImageBitmap(bitmap);
        } else {
            // The TypedArray is recycled once a resource id has been read from it, on both
            // branches.
            coverIcons = getContext().getResources().obtainTypedArray(R.array.playlist);

            if (sourceType == 4) {

                // Wrap the cover index into the range of the playlist cover array
                coverIndex = coverIndex % 10;
                // Example: coverIndex 17 becomes 7 after the modulo; with 5 covers, 7 is past the
                // last index 4, so it becomes 7 - 5 = 2.
                if (coverIndex > coverIcons.length() - 1) {
                    coverIndex = coverIndex - coverIcons.length();
                }
                // getResourceId returns -1 when the entry holds no resource.
                cover.setImageResource(coverIcons.getResourceId(coverIndex, -1));
            } else {
                cover.setImageResource(R.drawable.album_cover);
            }
            coverIcons.recycle();

        }

        titleView = (TextView) v.findViewById(R.id.title);
        sizeView = (TextView) v.findViewById(R.id.size);

        // Runs after titleView and sizeView are assigned, which refreshLabels needs.
        refreshLabels();

        return v;
    }

    /**
     * Called at view creation and after a library delete. Any exception, such as views not yet
     * assigned, is logged and ignored.
     */
    public void refreshLabels() {
        try {
            titleView.setText(getTitle());
            sizeView.setText(getSongCountText());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public String getSongCountText() {
        // Example: 12 songs gives "12 " followed by the songs string resource.
        return String.valueOf(songs.size()) + " " + ResourceHelper.getString(R.string.songs);
    }

    protected String getTitle() {
        return title;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Casts the host to AppCompatActivity and sets its action bar title to the album string on
        // each start.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.album);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the audio service on every resume.
        AudioServiceController.getInstance().bindAudioService(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @SuppressLint("RestrictedApi")
    private void showItemMenu(final int position) {

        // Builds the menu off-screen from albums_browser, sets icons for the add-to-playlist and
        // delete items, and shows it as a bottom sheet list. The chosen item goes to
        // handleItemSelected with the captured position, and its return value is ignored.
        MenuBuilder menuBuilder = new MenuBuilder(getActivity());
        MenuInflater inflater = new SupportMenuInflater(getActivity());
        inflater.inflate(R.menu.albums_browser, menuBuilder);
        menuBuilder.findItem(R.id.audio_view_add_playlist).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_playlist_plus));
        menuBuilder.findItem(R.id.audio_list_browser_delete).setIcon(com.ralbeno.mpc.hd.util.IconFactory.smallIcon(CommunityMaterial.Icon.cmd_delete));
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

    /**
     * Pull-to-refresh has no effect in this fragment.
     */
    @Override
    public void onRefresh() {

    }
}
