/*
 * Reads audio entries from the device's external media store into SongModel objects. Both query
 * paths use the same nine-column projection, and the readers pick values by column index, so the
 * order of that projection is a contract. getAllSongs and getSongsByPathPrefix go through
 * queryMedia, which sorts by TITLE_KEY and always excludes rows with an empty title, and then hand
 * the cursor to readSongs. findSongByPath runs its own exact-match query on the file path.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import java.util.ArrayList;

public final class SongQuery {
    private static final long[] NO_IDS = new long[0];

    private static Cursor queryMedia(Context context, String constraint, String[] args) {
        return queryMediaSorted(context, constraint, args, AudioColumns.TITLE_KEY);
    }

    private static Cursor queryMediaSorted(Context context, String constraint, String[] args, String sort) {
        // Any caller constraint is ANDed after the empty-title filter. For example, the constraint
        // "_data LIKE ?" becomes "title != '' AND _data LIKE ?", and args fill its placeholders.
        String where = TextUtils.isEmpty(constraint) ? AudioColumns.TITLE + " != ''" : AudioColumns.TITLE + " != '' AND " + constraint;
        // The index positions 0 to 8 here must match the getLong/getString/getInt indexes in
        // findSongByPath and readSongs; reordering the columns would read the wrong fields.
        String[] projection = new String[9]; projection[0] = AudioColumns._ID;
        projection[1] = AudioColumns.TITLE; projection[2] = AudioColumns.ARTIST;
        projection[3] = AudioColumns.ALBUM; projection[4] = AudioColumns.DURATION;
        projection[5] = AudioColumns.TRACK; projection[6] = AudioColumns.ARTIST_ID;
        projection[7] = AudioColumns.ALBUM_ID; projection[8] = AudioColumns.DATA;
        return context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI , projection, where, args, sort);
    }

    /**
     * Matches the stored file path exactly and builds a model from the first row only. It never
     * returns null: if nothing matches or the query yields no cursor, it returns an empty
     * SongModel.
     */
    public static SongModel findSongByPath(String path, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = AudioColumns.DATA + "=?";
        String[] selectionArgs = new String[]{ path };
        String sortOrder = AudioColumns.TITLE + " ASC";
        String[] projection = new String[9];
        projection[0] = AudioColumns._ID;
        projection[1] = AudioColumns.TITLE;
        projection[2] = AudioColumns.ARTIST;
        projection[3] = AudioColumns.ALBUM;
        projection[4] = AudioColumns.DURATION;
        projection[5] = AudioColumns.TRACK;
        projection[6] = AudioColumns.ARTIST_ID;
        projection[7] = AudioColumns.ALBUM_ID;
        projection[8] = AudioColumns.DATA;
        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                SongModel song = new SongModel();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        long id = cursor.getLong(0);
                        String title = cursor.getString(1);
                        String artist = cursor.getString(2);
                        String album = cursor.getString(3);
                        int duration = cursor.getInt(4);
                        int trackNumber = cursor.getInt(5);
                        long artistId = cursor.getLong(6);
                        long albumId = cursor.getLong(7);
                        String data = cursor.getString(8);
                        // SongModel takes albumId before artistId, the reverse of the column
                        // order.
                        song = new SongModel(id, albumId, artistId, title, artist, album, duration, trackNumber, data);
                    }

                    cursor.close();
                }

                cursor.close();
                return song;
            }
            cursor.close();
        }

        // Reached when the cursor is null or has no rows.
        return new SongModel();
    }

    public static ArrayList<SongModel> getAllSongs(Context context) {
        return readSongs(queryMedia(context, null, null));
    }

    public static ArrayList<SongModel> getSongsByPathPrefix(Context context, String prefix) {
        // The prefix is passed as a bound argument with '%' appended, so "/sdcard/Music/" matches
        // "/sdcard/Music/a.mp3". Under LIKE, any '%' or '_' inside the prefix also acts as a
        // wildcard.
        return readSongs(queryMedia(context, AudioColumns.DATA + " LIKE ?", new String[]{ prefix + '%' }));
    }

    /**
     * Walks every row into a list, keeping the query's sort order, and closes the cursor. A null
     * cursor gives an empty list.
     */
    private static ArrayList<SongModel> readSongs(Cursor musicCursor) {
        ArrayList<SongModel> listMusics = new ArrayList<>();
        if (musicCursor != null) {
            // moveToFirst is false on an empty result, so the do-while body is skipped.
            if (musicCursor.moveToFirst()) {

                do {
                    long thisId = musicCursor.getLong(0);
                    String thisTitle = musicCursor.getString(1);
                    String thisArtist = musicCursor.getString(2);
                    String thisAlbum = musicCursor.getString(3);
                    int thisDuration = musicCursor.getInt(4);
                    int thistrack = musicCursor.getInt(5);
                    long thisArtistid = musicCursor.getLong(6);
                    long thisAlbumId = musicCursor.getLong(7);
                    String path = musicCursor.getString(8);
                    listMusics.add(new SongModel(thisId, thisAlbumId, thisArtistid, thisTitle, thisArtist, thisAlbum, thisDuration, thistrack, path));
                } while (musicCursor.moveToNext());
            }

            musicCursor.close();
        }

        return listMusics;
    }
}
