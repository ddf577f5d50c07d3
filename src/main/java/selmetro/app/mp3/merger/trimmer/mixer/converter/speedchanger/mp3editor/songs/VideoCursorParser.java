/*
 * Turns a media query's video rows into AudioFile objects. Columns are read by index, so the
 * query's projection must list _id, _data, title, _size and duration in that order; _id is never
 * read.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.songs;

import android.database.Cursor;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.AudioFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the video rows of a media query (columns _id, _data, title, _size, duration) into AudioFiles.
 */
public final class VideoCursorParser {
    private VideoCursorParser() {
    }

    /** A null cursor gives an empty list; the cursor is closed. */
    public static ArrayList<AudioFile> parseVideos(Cursor cursor) {
        ArrayList<AudioFile> videos = new ArrayList<>();
        if (cursor == null) {
            return videos;
        }
        try {
            while (cursor.moveToNext()) {
                AudioFile video = new AudioFile();
                video.path = cursor.getString(1);
                video.title = cursor.getString(2);
                video.size = String.valueOf(cursor.getLong(3));
                video.duration = cursor.getInt(4);
                // Example: an empty title with path /x/clip.mp4 gives the name clip.mp4.
                video.name = video.title != null && !video.title.isEmpty() ? video.title
                        : new File(String.valueOf(video.path)).getName();
                videos.add(video);
            }
        } finally {
            // The cursor is closed in finally, even after an exception, so the caller must not
            // reuse it.
            cursor.close();
        }
        return videos;
    }
}
