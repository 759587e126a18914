package audio;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * A song's title and artist, from the media store's row for its file. A file the store does not
 * know keeps its file name as the title and no artist.
 */
public final class SongMetadata {
    public String title;
    public String artist;

    public SongMetadata(Context context, String path) {
        // The file name is the fallback title, used when the query returns null or finds no row.
        title = new File(path).getName();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "artist"}, "_data = ?", new String[]{path}, null);
        if (cursor == null) {
            // With no cursor, the title stays the file name and the artist stays null.
            return;
        }
        if (cursor.moveToFirst()) {
            title = cursor.getString(0);
            // Only the first matching row is used.
            artist = cursor.getString(1);
        }
        cursor.close();
    }
}
