/*
 * Stores the library's media locations, the play history and named playlists with their tracks in
 * one SQLite file, reached through a single shared helper. Every public method is synchronized on
 * that helper, so calls from different threads run one at a time. Rows in every table refer to
 * media by its location string, not by a media id. Deleting a song therefore takes separate calls:
 * deleteMedia or removeMedia drop it from the library, and deleteMediaReferences drops it from the
 * playlists and the history.
 */
package com.ralbeno.mpc.hd.prefs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbeno.mpc.hd.AppConfig;
import com.ralbeno.mpc.hd.media.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: the library's media, the play history and the playlists with their tracks.
 * Items are kept by location ("file://...").
 */
public class Database extends SQLiteOpenHelper {

    /**
     * Shared helper, built lazily by getInstance and replaced whenever the application context
     * changes.
     */
    private static Database instance;
    private final Context context;

    private Database(Context context) {
        super(context, "mpc.db", null, 1);
        this.context = context;
    }

    /**
     * Builds a new helper when none exists or when AppConfig returns a different context than the
     * stored one, so a fresh application object, as each Robolectric test creates, never reuses a
     * helper bound to an old context.
     */
    public static synchronized Database getInstance() {
        if (instance == null || instance.context != AppConfig.getAppContext())
            instance = new Database(AppConfig.getAppContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint keeps one row per location, which getMediaId relies on when it
        // looks a location up before inserting it.
        db.execSQL("CREATE TABLE media (id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT UNIQUE NOT NULL)");
        // No uniqueness here, so addHistoryItem deletes any earlier row for the location itself
        // before inserting a new one.
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, location TEXT NOT NULL)");
        // Playlists are keyed by name alone; playlist_tracks refers to them by that name, with no
        // foreign key to delete tracks along with their list.
        db.execSQL("CREATE TABLE playlists (name TEXT PRIMARY KEY)");
        // One row per track entry, so the same location can appear several times in one playlist;
        // the id gives the order the tracks were appended in.
        db.execSQL("CREATE TABLE playlist_tracks (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist TEXT NOT NULL, location TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The id of the media row for a location, added when missing.
     */
    public synchronized long getMediaId(String location) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.rawQuery("SELECT id FROM media WHERE location = ?", new String[]{location});
        try {
            if (c.moveToFirst())
                return c.getLong(0);
        } finally {
            // Closing in finally releases the cursor on the early return as well as on a miss.
            c.close();
        }
        return db.insert("media", null, values(location));
    }

    public synchronized void deleteMedia(String location) {
        getWritableDatabase().delete("media", "location = ?", new String[]{location});
    }

    /**
     * The id arrives as a string and is bound as a query argument, so it matches the row whose id
     * has the same numeric value.
     */
    public synchronized void removeMedia(String id) {
        getWritableDatabase().delete("media", "id = ?", new String[]{id});
    }

    /**
     * Deletes the location from the playlists and the history.
     */
    public synchronized void deleteMediaReferences(String location) {
        // The two deletes run without a transaction, so a failure between them leaves the playlist
        // rows gone but the history rows still there.
        SQLiteDatabase db = getWritableDatabase();
        db.delete("playlist_tracks", "location = ?", new String[]{location});
        db.delete("history", "location = ?", new String[]{location});
    }

    /**
     * Newest first; an item played again moves to the top.
     */
    public synchronized ArrayList<MediaItem> getHistory() {
        // AUTOINCREMENT ids only grow, so ordering by id descending lists the most recently added
        // entry first.
        return items(getReadableDatabase().rawQuery("SELECT location FROM history ORDER BY id DESC", null));
    }

    public synchronized void addHistoryItem(MediaItem item) {
        // Deleting first keeps a location in the history at most once and gives it the highest id.
        // For example, with history a (id 1) and b (id 2), playing a again deletes row 1 and
        // inserts a as id 3, so getHistory returns a, then b.
        removeHistoryItem(item.getLocation());
        getWritableDatabase().insert("history", null, values(item.getLocation()));
    }

    public synchronized void removeHistoryItem(String location) {
        getWritableDatabase().delete("history", "location = ?", new String[]{location});
    }

    public synchronized void clearHistory() {
        getWritableDatabase().delete("history", null, null);
    }

    public synchronized boolean playlistExists(String name) {
        // Selects a constant, so the query only tests whether a row exists; moveToFirst is true
        // exactly when one matched.
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM playlists WHERE name = ?", new String[]{name});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    public synchronized List<String> getPlaylistNames() {
        List<String> names = new ArrayList<String>();
        // The name table still has an implicit rowid, so ordering by it lists playlists in the
        // order they were first created.
        Cursor c = getReadableDatabase().rawQuery("SELECT name FROM playlists ORDER BY rowid", null);
        try {
            while (c.moveToNext())
                names.add(c.getString(0));
        } finally {
            c.close();
        }
        return names;
    }

    /**
     * Creates the playlist if it is missing and appends the tracks.
     */
    public synchronized void savePlaylist(String name, List<MediaItem> tracks) {
        SQLiteDatabase db = getWritableDatabase();
        // The playlist row and all of its track rows are written together: endTransaction without
        // setTransactionSuccessful rolls back everything written so far if an insert throws.
        db.beginTransaction();
        try {
            ContentValues playlist = new ContentValues();
            playlist.put("name", name);
            // CONFLICT_IGNORE leaves an existing playlist row in place, so saving under a name
            // that already exists appends the tracks to that playlist instead of failing.
            db.insertWithOnConflict("playlists", null, playlist, SQLiteDatabase.CONFLICT_IGNORE);
            for (MediaItem track : tracks) {
                ContentValues row = values(track.getLocation());
                row.put("playlist", name);
                // Tracks are appended without any duplicate check, so saving the same song twice
                // gives two rows, and an empty list only creates the playlist.
                db.insert("playlist_tracks", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized ArrayList<MediaItem> getPlaylistTracks(String name) {
        // Ordering by id returns tracks in the order savePlaylist appended them.
        return items(getReadableDatabase().rawQuery(
                "SELECT location FROM playlist_tracks WHERE playlist = ? ORDER BY id", new String[]{name}));
    }

    public synchronized void removeFromPlaylist(String location, String playlistName) {
        // Removes every row of that location in the named playlist, so all of a song's duplicate
        // entries go at once.
        getWritableDatabase().delete("playlist_tracks", "location = ? AND playlist = ?", new String[]{location, playlistName});
    }

    public synchronized void deletePlaylist(String name) {
        SQLiteDatabase db = getWritableDatabase();
        // The track rows go first, then the name, in separate statements with no transaction.
        db.delete("playlist_tracks", "playlist = ?", new String[]{name});
        db.delete("playlists", "name = ?", new String[]{name});
    }

    private static ContentValues values(String location) {
        ContentValues values = new ContentValues();
        values.put("location", location);
        return values;
    }

    /**
     * Turns each row's first column into a MediaItem built from its location and closes the cursor
     * even if reading fails, so callers must not use the cursor afterwards.
     */
    private static ArrayList<MediaItem> items(Cursor c) {
        ArrayList<MediaItem> items = new ArrayList<MediaItem>();
        try {
            while (c.moveToNext())
                items.add(new MediaItem(c.getString(0)));
        } finally {
            c.close();
        }
        return items;
    }
}
