/*
 * String-only path helpers for walking up and bounding navigation; neither touches the file
 * system.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.utils;

/**
 * Path helpers of the file picker.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** The path without its last segment: "/sdcard/Music" gives "/sdcard", "/sdcard" gives "". */
    public static String getParentPath(String path) {
        // One trailing slash is dropped first, so "/sdcard/Music/" also gives "/sdcard". A lone
        // "/" is kept, and it then gives "".
        String trimmed = path.endsWith("/") && path.length() > 1 ? path.substring(0, path.length() - 1) : path;
        int slash = trimmed.lastIndexOf('/');
        return slash <= 0 ? "" : trimmed.substring(0, slash);
    }

    /** Whether path is root or lies below it: "/sdcard/Music" is inside "/sdcard", "/sdcard2" is not. */
    public static boolean isInside(String path, String root) {
        // Comparing against root plus "/" keeps sibling folders that share a prefix from counting
        // as inside.
        return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
    }
}
