package musicplayer.s9music.mp3player.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import musicplayer.s9music.mp3player.models.Song;

public class SongLoader {

    /**
     * The media store's song with this id, read with Song's projection; an empty Song when there
     * is none.
     */
    public static Song getSongForId(Context context, long id) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                Song.getProjection(), "_id = ?", new String[]{String.valueOf(id)}, null);
        if (cursor == null) {
            return new Song();
        }
        try {
            return cursor.moveToFirst() ? new Song(cursor) : new Song();
        } finally {
            cursor.close();
        }
    }
}
