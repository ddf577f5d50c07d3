/*
 * Name filter for the picker. It can optionally let every folder through regardless of its name,
 * so the user can still descend into it.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.filter;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * Accepts files whose name matches the pattern, and folders unless they are filtered too.
 */
public class PatternFileFilter implements FileFilter, Serializable {
    private final Pattern pattern;
    private final boolean directoriesFilter;

    public PatternFileFilter(Pattern pattern, boolean directoriesFilter) {
        this.pattern = pattern;
        this.directoriesFilter = directoriesFilter;
    }

    @Override
    public boolean accept(File file) {
        // matches() needs the whole name to fit. For example, ".*\\.mp3" accepts "a.mp3" but not
        // "a.mp3.bak". With directoriesFilter true, a folder passes only if its name matches too.
        return (file.isDirectory() && !directoriesFilter) || pattern.matcher(file.getName()).matches();
    }
}
