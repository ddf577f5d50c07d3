// Host stand-in for the media scanner: MediaScannerConnection.scanFile adds or refreshes the file's row in the
// media library and calls the client back with its path and uri.
package androidhost;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner {
    /** The paths scanned so far, in order. */
    public static final java.util.List<String> scanned = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            scanned.add(path);
            Uri uri = Host.library == null ? null : Host.library.scan(path);
            if (callback != null) {
                // The callback runs at once on the caller's thread, unlike Android, which calls
                // back later from another thread.
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
