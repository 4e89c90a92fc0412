/*
 * Runs a content-resolver query described by a QueryBuilder and turns each row into an item with
 * the caller's RowMapper.
 */
package musicplayer.s9music.mp3player.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import musicplayer.s9music.mp3player.models.QueryBuilder;

public class QueryHelper {

    public interface RowMapper<T> {
        T map(Cursor cursor);
    }

    /**
     * Runs the query and maps every row. A query the resolver can't answer gives an empty list.
     */
    public static <T> List<T> loadSongs(Context context, RowMapper<T> mapper, QueryBuilder query) {
        List<T> items = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(query.uri, query.projection,
                query.selection, query.selectionArgs, query.sortOrder);
        if (cursor == null) {
            return items;
        }
        try {
            // The cursor starts before the first row, so the first moveToNext lands on row 0. The
            // mapper must read only the current row and must not move the cursor.
            while (cursor.moveToNext()) {
                items.add(mapper.map(cursor));
            }
        } finally {
            // The cursor is closed even when the mapper throws, and the exception still reaches
            // the caller.
            cursor.close();
        }
        return items;
    }
}
