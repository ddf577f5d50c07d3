/*
 * Builds a file-browser row's icon and subtitle from the file itself. A folder shows its entry
 * count and a file shows its formatted size.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filebrowser.util;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MusicUtils;

import java.io.File;

/**
 * The icon and the line under the name of a row of the file browser.
 */
public final class FolderUtils {
    private FolderUtils() {
    }

    public static FolderInfo getFolderInfo(File file) {
        FolderInfo info = new FolderInfo();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // A null listing, as for an unreadable folder, counts as 0 items.
            int count = children == null ? 0 : children.length;
            info.iconRes = R.drawable.ic_folder;
            // Singular only for exactly one, for example "1 item", "0 items", "3 items".
            info.subtitle = count + (count == 1 ? " item" : " items");
        } else {
            info.iconRes = R.drawable.ic_audio_file;
            // The long length is capped at Integer.MAX_VALUE before the int cast, so files of 2
            // GiB or more show that cap instead of a wrapped negative size.
            info.subtitle = MusicUtils.formatFileSize((int) Math.min(Integer.MAX_VALUE, file.length()));
        }
        return info;
    }

    public static final class FolderInfo {
        public int iconRes;
        public CharSequence subtitle;
    }
}
