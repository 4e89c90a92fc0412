/*
 * Builds two parallel lists, playlist ids and names, in which index 0 is the "new playlist" row
 * and the other indices are the media-store playlists sorted by name. Picking a row either opens
 * askNewPlaylist, which inserts a playlist and then adds the songs, or goes straight to
 * addToPlaylist. Both paths end in PlaylistUpdater.addSongs and a toast. The song ids travel in
 * the fragment arguments set by newInstance, so they are still there when the dialog is
 * re-created.
 */
package musicplayer.s9music.mp3player.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import musicplayer.s9music.mp3player.R;
import musicplayer.s9music.mp3player.helpers.PlaylistUpdater;

/**
 * Lists the media store's playlists, after a "new playlist" row, and adds the given songs to the
 * one picked, after its last song. A new playlist is first named in a second dialog.
 */
public class AddPlaylistDialog extends DialogFragment {

    private static final String KEY_SONG_IDS = "song_ids";

    public static AddPlaylistDialog newInstance(long[] songIds) {
        AddPlaylistDialog dialog = new AddPlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray(KEY_SONG_IDS, songIds);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        long[] songIds = getArguments().getLongArray(KEY_SONG_IDS);
        List<Long> playlistIds = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // The -1 placeholder keeps both lists aligned with the list rows, so row 3 maps to
        // playlistIds.get(3) and names.get(3).
        playlistIds.add(-1L);
        names.add(getString(R.string.new_playlist));
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.NAME)) {
            // A null cursor leaves only the "new playlist" row. try-with-resources skips closing a
            // null resource.
            while (cursor != null && cursor.moveToNext()) {
                playlistIds.add(cursor.getLong(0));
                names.add(cursor.getString(1));
            }
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.add_to_playlist)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    // which is the tapped row's index. Row 0 is the only way to reach the name
                    // dialog.
                    if (which == 0) {
                        askNewPlaylist(activity, songIds);
                    } else {
                        addToPlaylist(activity, playlistIds.get(which), names.get(which), songIds);
                    }
                })
                .create();
    }

    /**
     * Static and working on the activity rather than the fragment, because the list dialog has
     * already closed by the time this second dialog is used.
     */
    private static void askNewPlaylist(Activity activity, long[] songIds) {
        EditText nameView = new EditText(activity);
        nameView.setHint(R.string.playlist_name);
        nameView.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.new_playlist)
                .setView(nameView)
                .setPositiveButton(R.string.create, (dialog, which) -> {
                    // A name that is blank after trimming closes the dialog without creating
                    // anything.
                    String name = nameView.getText().toString().trim();
                    if (TextUtils.isEmpty(name)) {
                        return;
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Playlists.NAME, name);
                    Uri playlist = activity.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    // A null uri means the media store refused the insert. In that case no songs
                    // are added and no toast is shown.
                    if (playlist != null) {
                        addToPlaylist(activity, ContentUris.parseId(playlist), name, songIds);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    private static void addToPlaylist(Context context, long playlistId, String name, long[] songIds) {
        // The toast shows the count addSongs returned, which is not necessarily the length of
        // songIds.
        int added = PlaylistUpdater.addSongs(context, playlistId, songIds);
        Toast.makeText(context, context.getString(R.string.added_to_playlist, added, name), Toast.LENGTH_SHORT).show();
    }
}
