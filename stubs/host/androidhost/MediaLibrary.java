// Host stand-in for the phone's media library: a ContentProvider for authority "media" backed by SQLite, with the
// audio and video tables the app queries through MediaStore, and the media scanner's job of adding a file's row.
package androidhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.util.Locale;
import java.util.Map;

public class MediaLibrary extends ContentProvider {
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int AUDIO = 1, AUDIO_ID = 2, VIDEO = 3, VIDEO_ID = 4;
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
            + " title_key TEXT, artist TEXT, album TEXT, artist_id INTEGER, album_id INTEGER, duration INTEGER, track INTEGER,"
            + " _size INTEGER, mime_type TEXT, date_added INTEGER, is_music INTEGER DEFAULT 1, is_ringtone INTEGER DEFAULT 0,"
            + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0";
    static final String[] AUDIO_TYPES = {"mp3", "wav", "m4a", "aac", "flac", "ogg"};
    static final String[] VIDEO_TYPES = {"mp4", "3gp", "mkv", "webm", "avi", "mov"};

    static {
        for (String volume : new String[]{"external", "internal"}) {
            // Only the audio and video media tables are served; other MediaStore uris, such as
            // albums or genres, throw in table, unlike Android, which serves them.
            MATCHER.addURI("media", volume + "/audio/media", AUDIO);
            MATCHER.addURI("media", volume + "/audio/media/#", AUDIO_ID);
            MATCHER.addURI("media", volume + "/video/media", VIDEO);
            MATCHER.addURI("media", volume + "/video/media/#", VIDEO_ID);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name makes the database in-memory, so the library is empty each time the provider
        // is created, unlike a phone's, which persists.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (" + COLUMNS + ")");
                db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown media uri " + uri);
        }
        return match <= AUDIO_ID ? "audio" : "video";
    }

    private static String where(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match != AUDIO_ID && match != VIDEO_ID) {
            return selection;
        }
        String byId = "_id = " + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // The rows are read now, as a provider in another process hands them over at query time.
        cursor.getCount();
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString("_data");
        if (path != null) {
            String name = new File(path).getName();
            if (!row.containsKey("_display_name")) {
                row.put("_display_name", name);
            }
            if (!row.containsKey("title")) {
                row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            }
            if (!row.containsKey("album")) {
                row.put("album", new File(path).getParentFile().getName());
            }
            if (!row.containsKey("album_id")) {
                row.put("album_id", Math.abs((long) new File(path).getParent().hashCode()));
            }
        }
        if (row.containsKey("title")) {
            row.put("title_key", row.getAsString("title").toLowerCase(Locale.ROOT));
        }
        if (!row.containsKey("artist_id")) {
            row.put("artist_id", row.containsKey("artist") ? Math.abs((long) String.valueOf(row.get("artist")).hashCode()) : 0L);
        }
        row.put("date_added", System.currentTimeMillis() / 1000);
        long id = helper.getWritableDatabase().insert(table(uri), null, row);
        if (id < 0) {
            return null;
        }
        Uri base = MATCHER.match(uri) <= AUDIO_ID ? android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                : android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        getContext().getContentResolver().notifyChange(uri, null);
        // An internal-volume uri still gets an external content uri back, unlike MediaStore, which
        // answers on the volume it was given.
        return ContentUris.withAppendedId(base, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike MediaStore, update and delete notify no change, so observers hear only about
        // inserts.
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Null for every uri, unlike MediaStore, which gives a MIME type for its audio and video
        // uris.
        return null;
    }

    static boolean hasType(String path, String[] types) {
        String name = path.toLowerCase(Locale.ROOT);
        for (String type : types) {
            if (name.endsWith("." + type)) {
                return true;
            }
        }
        return false;
    }

    /** What the media scanner does for a file: adds its row, or refreshes the row it has. Null for other files. */
    public Uri scan(String path) {
        File file = new File(path);
        Uri base;
        if (hasType(path, AUDIO_TYPES)) {
            base = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (hasType(path, VIDEO_TYPES)) {
            base = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            return null;
        }
        String table = table(base);
        String[] args = {file.getAbsolutePath()};
        if (!file.exists()) {
            helper.getWritableDatabase().delete(table, "_data = ?", args);
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("_size", file.length());
        values.put("duration", Host.durationMs(file.getAbsolutePath()));
        // Title, artist and album come from the file's tags; without them the title is the file
        // name, the album the folder (see insert) and the artist unknown.
        Map<String, String> tags = Host.tags(file.getAbsolutePath());
        for (String tag : new String[]{"title", "artist", "album"}) {
            if (tags.containsKey(tag)) {
                values.put(tag, tags.get(tag));
            }
        }
        if (values.containsKey("title")) {
            values.put("title_key", values.getAsString("title").toLowerCase(Locale.ROOT));
        }
        try (Cursor existing = helper.getReadableDatabase().query(table, new String[]{"_id"}, "_data = ?", args, null, null, null)) {
            if (existing.moveToFirst()) {
                helper.getWritableDatabase().update(table, values, "_data = ?", args);
                return ContentUris.withAppendedId(base, existing.getLong(0));
            }
        }
        values.put("_data", file.getAbsolutePath());
        if (!values.containsKey("artist")) {
            values.put("artist", "<unknown>");
        }
        values.put("mime_type", base == android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI ? "audio/*" : "video/*");
        return insert(base, values);
    }
}
