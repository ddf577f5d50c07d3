/*
 * Builds a launch of SoundPickerActivity through a chain of calls that all return this same
 * picker. start sends filter and title as extras, each only when set, and waits for a result under
 * REQUEST_CODE.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.filepicker;

import android.app.Activity;
import android.content.Intent;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.SoundPickerActivity;

import java.util.regex.Pattern;

/**
 * Opens SoundPickerActivity to choose a file whose name matches filter. It comes back to the
 * activity with request code 978 and the path in the extra "result_file_path". Folders and hidden
 * files are always listed, so the user can walk into any folder.
 */
public class FilePicker {
    public static final int REQUEST_CODE = 978;

    /**
     * Set directly before start. Pattern is Serializable, so it can travel as an intent extra.
     */
    public Pattern filter;
    public CharSequence title;
    private Activity activity;

    public FilePicker() {
    }

    public FilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    /**
     * Same as withActivity.
     */
    public FilePicker withContext(Activity activity) {
        return withActivity(activity);
    }

    /**
     * Returns the picker unchanged; no state is set.
     */
    public FilePicker withFilterDirectories() {
        return this;
    }

    public FilePicker withHiddenFiles() {
        return this;
    }

    /**
     * Both return a new Options bound to this picker, whose methods lead back to it.
     */
    public Options applyDefaults() {
        return new Options();
    }

    public Options configure() {
        return new Options();
    }

    /**
     * withActivity or withContext must have been called first, since the intent and the launch use
     * activity.
     */
    public void start() {
        Intent intent = new Intent(activity, SoundPickerActivity.class);
        if (filter != null) {
            intent.putExtra("arg_filter", filter);
        }
        if (title != null) {
            intent.putExtra("arg_title", title);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void show() {
        start();
    }

    /** The picker's options as given; prepare() and build() hand the picker back. */
    public final class Options {
        public FilePicker prepare() {
            return FilePicker.this;
        }

        public FilePicker build() {
            return FilePicker.this;
        }
    }
}
