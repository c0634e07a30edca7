/*
 * Builds an alert dialog over a name field and a list of the database's playlist names. Tapping a
 * listed name saves the argument tracks under that name and closes the dialog. The Save button
 * saves under the typed name instead. Both paths go through save, which writes to the database and
 * then tells the library, and any subscriber through a sticky event, to reload.
 */
package com.ralbeno.mpc.hd.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ralbeno.mpc.hd.R;
import com.ralbeno.mpc.hd.media.MediaItem;
import com.ralbeno.mpc.hd.media.MediaLibrary;
import com.ralbeno.mpc.hd.prefs.Database;
import com.ralbeno.mpc.hd.util.Events;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Stores the tracks of the "PLAYLIST_TRACKS" argument in a playlist: a new one named in the text
 * field, or an existing one picked from the list.
 */
public class SavePlaylistDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs arguments that hold a parcelable list under this key. Without arguments,
        // getArguments() returns null and this line throws.
        final List<MediaItem> tracks = getArguments().getParcelableArrayList("PLAYLIST_TRACKS");
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_save_playlist, null);
        final EditText nameView = (EditText) view.findViewById(R.id.playlist_name);
        // Names are read once, when the dialog is built, and do not update while it is open.
        final List<String> names = Database.getInstance().getPlaylistNames();
        ListView playlists = (ListView) view.findViewById(R.id.playlists);
        playlists.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        playlists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Picking an existing name passes that same name to savePlaylist. What becomes of
                // that playlist's earlier tracks is up to the database.
                save(names.get(position), tracks);
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.save_playlist)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString().trim();
                        // The name is trimmed first, so a name made only of spaces counts as empty
                        // and nothing is saved.
                        if (name.isEmpty())
                            Toast.makeText(getActivity(), R.string.playlist_name_empty, Toast.LENGTH_SHORT).show();
                        else
                            save(name, tracks);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void save(String name, List<MediaItem> tracks) {
        Database.getInstance().savePlaylist(name, tracks);
        MediaLibrary.getInstance().notifyChanged();
        // postSticky keeps the last ReloadEvent, so a subscriber that registers after this call
        // still receives it.
        EventBus.getDefault().postSticky(new Events.ReloadEvent());
    }
}
