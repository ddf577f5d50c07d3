/*
 * A plain holder for one media row as VideoCursorParser fills it; name falls back to the file name
 * when title is empty.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model;

/**
 * One video of the media library: duration in milliseconds, size in bytes as text.
 */
public class AudioFile {
    public String title;
    public String path;
    public String name;
    public String size;
    public int duration;
}
