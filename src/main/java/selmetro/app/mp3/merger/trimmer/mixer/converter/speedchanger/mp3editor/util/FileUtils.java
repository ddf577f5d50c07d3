/*
 * Builds file paths for tool output, creating the target folder first.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util;

import java.io.File;

/**
 * Output paths of the tools.
 */
public final class FileUtils {
    private FileUtils() {
    }

    /** dir/name+extension, creating dir. The same name gives the same path. */
    public static String buildOutputPath(String dir, String name, String extension) {
        // extension is appended as given, so it must carry its own dot, as in .mp3. Whether a file
        // already exists at the path is not checked.
        File folder = new File(dir);
        folder.mkdirs();
        return new File(folder, name + extension).getAbsolutePath();
    }

    /** A path in dir not taken yet: title+extension, else title_1, title_2 ...; null when none is free. */
    public static String getUniquePath(String dir, String title, String extension) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, title + extension);
        // Example: with song.mp3 and song_1.mp3 taken, the result is song_2.mp3; after _999 the
        // search gives up.
        for (int i = 1; file.exists() && i < 1000; i++) {
            file = new File(folder, title + "_" + i + extension);
        }
        return file.exists() ? null : file.getAbsolutePath();
    }
}
