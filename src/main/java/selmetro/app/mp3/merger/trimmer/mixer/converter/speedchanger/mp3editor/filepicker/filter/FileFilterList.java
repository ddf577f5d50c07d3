/*
 * Combines several FileFilters with AND. Being Serializable lets the list travel in a fragment's
 * arguments, provided each filter in it is Serializable too.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker.filter;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Accepts a file only when every filter of the list does.
 */
public class FileFilterList implements FileFilter, Serializable {
    private final ArrayList<FileFilter> filters;

    public FileFilterList(ArrayList<FileFilter> filters) {
        // Holds the given list itself, so later changes to that list change what is accepted.
        this.filters = filters;
    }

    @Override
    public boolean accept(File file) {
        // Stops at the first rejection. An empty list accepts every file.
        for (FileFilter filter : filters) {
            if (!filter.accept(file)) {
                return false;
            }
        }
        return true;
    }
}
